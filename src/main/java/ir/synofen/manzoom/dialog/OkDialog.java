/*
 * Abstract, title-less dialog that shows a single message with one button; a tap calls onOkClick
 * and then closes the dialog. The two getInstance factories return a subclass whose onOkClick does
 * nothing, one keeping the default label and one setting a given label. The label and message are
 * applied in onCreate, so both must be set before the dialog is first shown.
 */
package ir.synofen.manzoom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import ir.synofen.manzoom.R;

public abstract class OkDialog extends Dialog implements android.view.View.OnClickListener {

    public Activity c;
    public TextView ok;
    public String message = "";
    /**
     * Used when the two-argument constructor or the first getInstance is used.
     */
    public String okText = "باشه";

    public OkDialog(Activity activity, String message) {
        super(activity);
        this.c = activity;
        this.message = message;
    }

    public OkDialog(Activity activity, String message, String okText) {
        super(activity);
        this.c = activity;
        this.message = message;
        this.okText = okText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.ok_dialog);
        ok = (TextView) findViewById(R.id.btn_ok);
        ok.setOnClickListener(this);
        ok.setText(okText);
        ((TextView) findViewById(R.id.title)).setText(message);

    }

    public static OkDialog getInstance(Activity activity, String message) {
        return new OkDialog(activity, message) {

            @Override
            public void onOkClick() {
            }
        };
    }

    /**
     * Builds with the two-argument constructor, then overwrites okText before show, which gives
     * the same result as the three-argument constructor.
     */
    public static OkDialog getInstance(Activity activity, String message, String okText) {
        OkDialog alertDialog = new OkDialog(activity, message) {

            @Override
            public void onOkClick() {
            }
        };
        alertDialog.okText = okText;
        return alertDialog;
    }

    public abstract void onOkClick();

    @Override
    public void onClick(View v) {
        // Only the ok view is registered, so every click reaching here is that button.
        onOkClick();
        dismiss();
    }


}
