/*
 * Turns YesNoDialog into a download prompt with body text and download/cancel labels, and routes
 * the yes button to the subclass's onOkClick.
 */
package ir.synofen.manzoom.dialog;

import android.app.Activity;

/**
 * Confirms a download. The download button runs onOkClick, which closes the dialog itself.
 */
public abstract class DownloadDialog extends YesNoDialog {

    public DownloadDialog(Activity activity, String title, String message) {
        super(activity, title);
        // Set after super so YesNoDialog.onCreate finds it non-empty and shows it below the title.
        text = message;
        okText = "دانلود";
        noText = "انصراف";
    }

    public abstract void onOkClick();

    @Override
    public void onYesClick() {
        onOkClick();
    }
}
