/*
 * STAND-IN for Google Play in-app billing, which is a billing service and is not rebuilt here.
 * It answers unpaid: setup succeeds, the inventory owns nothing and every purchase flow fails,
 * for no payment can be made. Only a test's own call to ownForTest gives it an owned item.
 */
package com.galleto.arenaassistant.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashSet;
import java.util.Set;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;

    private static final Set<String> sOwnedSkus = new HashSet<String>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    public IabHelper(Context context, String base64PublicKey) { }

    /** For tests only: the stand-in owns this item from now on. */
    public static void ownForTest(String sku) {
        sOwnedSkus.add(sku);
    }

    /** For tests only: the stand-in owns nothing again. */
    public static void clearOwnedForTest() {
        sOwnedSkus.clear();
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // Calls the listener at once, on the caller's thread, with success; Google's IabHelper
        // first binds to the billing service and reports only once connected.
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful (stand-in)"));
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh done (stand-in)"),
                new Inventory(sOwnedSkus));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String extraData) {
        if (sOwnedSkus.contains(sku)) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), new Purchase(sku));
        }
        else {
            // Fails at once and shows no purchase screen, where the real helper starts Google
            // Play's purchase flow.
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR,
                    "No payment can be made through the billing stand-in"), null);
        }
    }

    /** The stand-in's purchase flows end at once, so no activity result is ever its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() { }
}
