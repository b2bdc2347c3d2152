/*
 * Abstract, title-less dialog that shows a title, a message and one button. A tap calls onOkClick
 * and then closes the dialog. getInstance builds a subclass whose onOkClick does nothing, for
 * plain notices, and sets the button label before the dialog is shown.
 */
package ir.synofen.manzoom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import ir.synofen.manzoom.R;

public abstract class MessageDialog extends Dialog implements android.view.View.OnClickListener {

    public Activity c;
    public TextView ok;
    public String message = "";
    public String title = "";
    public String okText = "باشه";

    public MessageDialog(Activity activity, String title, String message) {
        super(activity);
        this.c = activity;
        this.title = title;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.message_dialog);
        ok = (TextView) findViewById(R.id.btn_ok);
        ok.setOnClickListener(this);
        // okText is read only here, when the layout is first inflated, so changes made after the
        // first show do not relabel the button.
        ok.setText(okText);
        ((TextView) findViewById(R.id.title)).setText(title);
        ((TextView) findViewById(R.id.message)).setText(message);

    }

    public static MessageDialog getInstance(Activity activity, String title, String message, String okText) {
        MessageDialog alertDialog = new MessageDialog(activity, title, message) {
            @Override
            public void onOkClick() {
            }
        };
        // Assigned after construction but before show, which is when onCreate reads it.
        alertDialog.okText = okText;
        return alertDialog;
    }

    public abstract void onOkClick();

    @Override
    public void onClick(View v) {
        // Only the ok view is registered, so every click here is the button.
        onOkClick();
        dismiss();
    }


}
