/*
 * launchPurchaseFlow calls the listener at once with the static paid flag, which all instances
 * share.
 */
package ir.synofen.manzoom.premium.util;

import android.content.Intent;

/**
 * Stand-in for the store's in-app billing helper: there is no store here, so every purchase
 * finishes unpaid. Only a test can make it answer paid, by calling setPaidForTests itself.
 */
public class IabHelper {
    private static boolean paid = false;

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(boolean paid);
    }

    /**
     * For tests only: the answer of the following purchases. Tests that set true reset it.
     */
    public static void setPaidForTests(boolean answer) {
        paid = answer;
    }

    public void launchPurchaseFlow(String sku, OnIabPurchaseFinishedListener listener) {
        listener.onIabPurchaseFinished(paid);
    }

    /**
     * No store screen is ever opened, so no activity result belongs to the helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }
}
