/*
 * Base for two-button dialogs. Subclasses may change the public text fields in their constructor;
 * onCreate reads them when the dialog is first shown and applies them to the layout. Both buttons
 * share onClick, which calls onYesClick or onNoClick and then dismisses.
 */
package ir.synofen.manzoom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import ir.synofen.manzoom.R;

/**
 * Asks a yes/no question; the question is shown in the title view and text, when set, below it.
 * Either button closes the dialog.
 */
public abstract class YesNoDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * The owning activity, kept for subclasses' use.
     */
    public Activity c;
    public String message = "";
    /**
     * Optional body text; when it stays empty, the message view is left as the layout defines it.
     */
    public String text = "";
    /**
     * Default labels that subclasses replace. Changes after the dialog has been created are not
     * shown, because onCreate reads them only once.
     */
    public String okText = "بله";
    public String noText = "خیر";

    public YesNoDialog(Activity activity, String message) {
        super(activity);
        this.c = activity;
        this.message = message;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Has to come before setContentView, or the window rejects the request.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.yes_no_dialog);
        TextView yes = (TextView) findViewById(R.id.btn_yes);
        TextView no = (TextView) findViewById(R.id.btn_no);
        yes.setOnClickListener(this);
        no.setOnClickListener(this);
        yes.setText(okText);
        no.setText(noText);
        ((TextView) findViewById(R.id.title)).setText(message);
        if (!text.isEmpty()) {
            TextView textView = (TextView) findViewById(R.id.message);
            textView.setText(text);
            textView.setVisibility(View.VISIBLE);
        }
    }

    public abstract void onYesClick();

    public void onNoClick() {
    }

    @Override
    public void onClick(View v) {
        // Any view other than btn_yes counts as a no, so new clickable views wired to this
        // listener would call onNoClick.
        if (v.getId() == R.id.btn_yes)
            onYesClick();
        else
            onNoClick();
        // Dismisses after the callback, so the callback runs while the dialog is still showing.
        dismiss();
    }
}
