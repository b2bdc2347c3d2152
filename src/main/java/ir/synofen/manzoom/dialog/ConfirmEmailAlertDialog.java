/*
 * Abstract, title-less dialog that shows a title, styled text and up to three buttons, and reports
 * which one was pressed. The constructor only stores the labels and text; onCreate inflates the
 * layout, applies them, and hides any button whose label is empty. A press calls the subclass's
 * onResult with 1, 2 or 3 for the first, second or third button, then closes the dialog.
 */
package ir.synofen.manzoom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.text.Spanned;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import ir.synofen.manzoom.R;

public abstract class ConfirmEmailAlertDialog extends Dialog implements android.view.View.OnClickListener {

    public Activity c;
    private String title;
    private String btn1;
    private String btn2;
    private String btn3;
    /**
     * Kept as Spanned rather than String so span formatting such as bold or links survives into
     * the TextView.
     */
    private Spanned text;

    public ConfirmEmailAlertDialog(Activity activity, String title, Spanned text,String btn1,String btn2,String btn3) {
        super(activity);
        this.c = activity;
        this.title = title;
        this.text = text;
        this.btn1 = btn1;
        this.btn2 = btn2;
        this.btn3 = btn3;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView; Android rejects window feature requests once content has
        // been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.confirm_email_alert_dialog);


        findViewById(R.id.btn_first).setOnClickListener(this);
        findViewById(R.id.btn_second).setOnClickListener(this);
        findViewById(R.id.btn_third).setOnClickListener(this);
        ((TextView) findViewById(R.id.title)).setText(title);
        ((TextView) findViewById(R.id.text)).setText(text);
        // An empty label hides its button with GONE, so the remaining buttons take its space; a
        // null label would throw here, so callers pass "" to omit a button.
        if(!this.btn1.isEmpty()) {
            ((TextView) findViewById(R.id.btn_first)).setText(btn1);
        }else{
            findViewById(R.id.btn_first).setVisibility(View.GONE);
        }
        if(!this.btn2.isEmpty()) {
            ((TextView) findViewById(R.id.btn_second)).setText(btn2);
        }else{
            findViewById(R.id.btn_second).setVisibility(View.GONE);

        }
        if(!this.btn3.isEmpty()) {
            ((TextView) findViewById(R.id.btn_third)).setText(btn3);
        }else{
            findViewById(R.id.btn_third).setVisibility(View.GONE);

        }
    }

    /**
     * Receives 1 for btn_first, 2 for btn_second and 3 for btn_third.
     */
    public abstract void onResult(int result);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_first:
                onResult(1);
                break;
            case R.id.btn_second:
                onResult(2);
                break;
            case R.id.btn_third:
                onResult(3);
                break;
            default:
                break;
        }
        // Runs after any click, so the dialog closes even for an id outside the three cases.
        dismiss();
    }


}
