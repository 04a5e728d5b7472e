/*
 * Stand-in for the Google Play in-app billing helper (IabHelper), not the real one: there is no
 * billing service here. It answers unpaid: setup succeeds, the inventory holds only purchases a
 * test recorded with recordPurchaseForTest, and every purchase flow ends in failure. Callbacks
 * arrive on the main thread, later, as the service's would.
 */
package ru.cynetro.tvfood.utils.billing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;

    private static final Set<String> purchasedForTest = new HashSet<>();

    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean disposed;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    /**
     * Ignores both arguments, unlike the real helper, which keeps them to bind the billing service
     * and check signatures.
     */
    public IabHelper(Context ctx, String base64PublicKey) {
    }

    /** Test hook only: the next inventory queries report this sku as bought. */
    public static void recordPurchaseForTest(String sku) {
        purchasedForTest.add(sku);
    }

    /** Test hook only: forgets every purchase recorded with recordPurchaseForTest. */
    public static void clearPurchasesForTest() {
        purchasedForTest.clear();
    }

    /**
     * Always succeeds without binding any billing service.
     */
    public void startSetup(final OnIabSetupFinishedListener listener) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK));
            }
        });
    }

    /**
     * Ignores querySkuDetails and the setup check that the real helper makes.
     */
    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, final QueryInventoryFinishedListener listener) {
        final Inventory inv = new Inventory();
        for (String sku : moreSkus) {
            if (purchasedForTest.contains(sku))
                inv.addPurchase(new Purchase(sku));
        }
        post(new Runnable() {
            @Override
            public void run() {
                listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK), inv);
            }
        });
    }

    public void launchPurchaseFlow(Activity act, String sku, String itemType, int requestCode, final OnIabPurchaseFinishedListener listener, String extraData) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE), null);
            }
        });
    }

    /** No purchase screen is ever started, so no result belongs to this helper. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        // Always false, unlike the real helper, which claims its own request code.
        return false;
    }

    /** A disposed helper delivers no more callbacks. */
    public void dispose() {
        disposed = true;
    }

    private void post(final Runnable callback) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (!disposed)
                    callback.run();
            }
        });
    }
}
