/*
 * Drives the full-version purchase for one activity. onSetManzoomPremiumClick tells the listener
 * to wait and starts the store purchase flow for SKU_PREMIUM; a paid result then goes through
 * success with true. Cancelling goes to success with false directly. success writes IS_PREMIUM_KEY
 * with UserData, then calls the listener, then the afterSuccess hook.
 */
package ir.synofen.manzoom.premium;

import android.app.Activity;
import android.widget.Toast;

import ir.synofen.manzoom.App;
import ir.synofen.manzoom.premium.util.IabHelper;
import ir.synofen.manzoom.settings.UserData;

/**
 * Buys and cancels the full version bought through the store. The store answers through mHelper,
 * a billing stand-in that answers unpaid, so only a paid answer turns the full version on.
 */
public class PremiumHelper {
    static final String SKU_PREMIUM = "manzoom_premium";

    public IabHelper mHelper = new IabHelper();
    Activity act;
    OnSuccessListener listener;

    public PremiumHelper(Activity act) {
        this.act = act;
    }

    public void setOnSuccessListener(OnSuccessListener listener) {
        this.listener = listener;
    }

    /**
     * Runs after the full version was bought or cancelled.
     */
    public void afterSuccess() {
    }

    private void setWait(boolean isWaiting) {
        if (listener != null)
            listener.setWait(isWaiting);
    }

    private void success(boolean isPremium) {
        // Saved first, so the listener and afterSuccess already read the new value.
        UserData.saveData(App.getContext(), "IS_PREMIUM_KEY", isPremium);
        if (listener != null)
            listener.onSuccess();
        // Empty in this class; a subclass overrides it to act after the listener has run.
        afterSuccess();
    }

    public void onSetManzoomPremiumClick() {
        setWait(true);
        mHelper.launchPurchaseFlow(SKU_PREMIUM, new IabHelper.OnIabPurchaseFinishedListener() {
            @Override
            public void onIabPurchaseFinished(boolean paid) {
                // The wait state ends before either outcome, so a failed purchase does not leave
                // the listener waiting.
                setWait(false);
                if (paid)
                    success(true);
                else
                    Toast.makeText(act, "خرید نسخه کامل انجام نشد.", Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Ends the store subscription here: the full version is turned off at once.
     */
    public void onCancelManzoomPremiumClick() {
        success(false);
    }

    public void onDestroy() {
        mHelper = null;
    }
}
