/*
 * Shows a title-less dialog with four reason buttons and a cancel button, all sharing one click
 * handler. The position of the tapped reason in REASONS gives the number passed to the subclass's
 * onResult, and every click then closes the dialog.
 */
package ir.synofen.manzoom.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import ir.synofen.manzoom.R;

/**
 * Lets the user pick why a comment is reported. onResult receives the reason as 1 to 4, in the
 * order of the layout; cancel closes without a result.
 */
public abstract class CommentReportDialog extends Dialog implements android.view.View.OnClickListener {

    /**
     * The array order defines the result codes. Reordering or inserting IDs changes the numbers
     * sent for the existing reasons.
     */
    private static final int[] REASONS = {R.id.reason_1, R.id.reason_2, R.id.reason_3, R.id.reason_4};

    public CommentReportDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.comment_report_dialog);
        for (int id : REASONS)
            findViewById(id).setOnClickListener(this);
        findViewById(R.id.btn_no).setOnClickListener(this);
    }

    public abstract void onResult(int result);

    @Override
    public void onClick(View v) {
        // Example: a tap on reason_3 matches at i = 2, so onResult(3) is called. btn_no matches
        // nothing and gives no result.
        for (int i = 0; i < REASONS.length; i++) {
            if (v.getId() == REASONS[i])
                onResult(i + 1);
        }
        // Runs for every click, after onResult, so the dialog closes whether or not a reason was
        // chosen.
        dismiss();
    }
}
