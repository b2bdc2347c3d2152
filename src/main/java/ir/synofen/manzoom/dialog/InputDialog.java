/*
 * Abstract, title-less dialog that asks for one line of text, with a confirm button and a cancel
 * button. onCreate binds the views, so yes, no and input stay null until the dialog is first
 * shown. Confirm passes the trimmed text to the subclass's onYesClick, and cancel calls onNoClick.
 * Either way the dialog then closes, unless the text is blank.
 */
package ir.synofen.manzoom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import ir.synofen.manzoom.R;

public abstract class InputDialog extends Dialog implements android.view.View.OnClickListener {

    public Activity c;
    public TextView yes, no;
    public EditText input;
    public String message = "";
    public String okText = "بله";
    public String noText = "خیر";

    public InputDialog(Activity activity, String message, String okText, String noText) {
        super(activity);
        this.c = activity;
        this.message = message;
        this.okText = okText;
        this.noText = noText;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.input_dialog);
        yes = (TextView) findViewById(R.id.btn_yes);
        no = (TextView) findViewById(R.id.btn_no);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
        yes.setText(okText);
        no.setText(noText);
        input = (EditText) findViewById(R.id.email);

        ((TextView) findViewById(R.id.title)).setText(message);
    }

    public abstract void onNoClick();
    public abstract void onYesClick(String inputText);

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_yes:
                // Trimming makes whitespace-only input count as empty; for example, "   " becomes
                // "" and triggers the toast.
                String in = input.getText().toString().trim();
                if (in.equals("")) {
                    Toast.makeText(c, "لطفا متن را وارد نمایید.", Toast.LENGTH_LONG).show();
                    // Returning here skips the dismiss below, so the dialog stays open for the
                    // user to type something.
                    return;
                }
                onYesClick(in);
                break;
            case R.id.btn_no:
                onNoClick();
                // The shared dismiss after the switch runs again on this path; Dialog.dismiss on a
                // dialog that is no longer showing has no further effect.
                dismiss();
                break;
            default:
                break;
        }
        dismiss();
    }


}
