// Stand-in for the in-app billing helper (IabHelper) and the store behind it: a plain stand-in,
// not the store's billing service. Setup succeeds; the store answers every purchase unpaid (a
// failure result) unless a test's own call to setNextPurchasePaidForTest has set the next
// purchase of that SKU to be paid. Nothing in the app calls that method. Listeners are called
// synchronously, on the calling thread, before startSetup/launchPurchaseFlow return.
package com.elvimex.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {

    private static final int RESULT_OK = 0;
    private static final int RESULT_NOT_PAID = 1;

    private static final Set<String> sPaidSkus = new HashSet<String>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(RESULT_OK, "Setup successful."));
    }

    /**
     * This stub has no setup check. The library's helper throws IllegalStateException when setup
     * has not finished, and it starts the store's purchase screen instead of answering at once.
     */
    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
            OnIabPurchaseFinishedListener listener) {
        boolean paid;
        synchronized (sPaidSkus) {
            paid = sPaidSkus.remove(sku);
        }
        if (paid) {
            listener.onIabPurchaseFinished(new IabResult(RESULT_OK, "Purchase successful."), new Purchase(sku));
        } else {
            listener.onIabPurchaseFinished(new IabResult(RESULT_NOT_PAID, "The store answered: " + sku + " not paid."), null);
        }
    }

    /** No store activity is ever started, so no activity result is the helper's. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
    }

    /** For tests only: the next purchase of sku (one purchase) is answered as paid. */
    public static void setNextPurchasePaidForTest(String sku) {
        synchronized (sPaidSkus) {
            sPaidSkus.add(sku);
        }
    }
}
