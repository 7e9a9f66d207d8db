/*
 * Wraps a BillingClient. The constructor starts the connection, and when setup succeeds it queries
 * in-app purchases into a static list and fires a fixed series of listener callbacks. isPurchased
 * and getPurchaseInfo search that list for the single product id. Purchase flows report through
 * onPurchasesUpdated, which appends new purchases and sends a success, cancel or error callback.
 * Because the list is static, isPurchased returns false until some instance has stored a lookup or
 * purchase, and every caller reads whatever was stored last.
 */
package com.rensatia.android.dextrlite.inapp;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Connects to the billing service, looks up what the user owns and runs purchase flows. Each
 * outcome is reported to the InAppListener given to the constructor.
 */
public class PurchaseChecker implements PurchasesUpdatedListener {

    private static final String TAG = PurchaseChecker.class.getSimpleName();
    /**
     * findPurchase matches this product id and nothing else.
     */
    private static final String SKU = "dextr_ad_product_managed";

    /**
     * The purchases from the last lookup or purchase flow, shared by every instance.
     */
    private static volatile List<Purchase> purchases = new ArrayList<>();

    private final BillingClient billingClient;
    private final InAppListener listener;

    public PurchaseChecker(Context context, final InAppListener listener) {
        this.listener = listener;
        // Passing this as the listener routes every purchase-flow result to onPurchasesUpdated.
        billingClient = BillingClient.newBuilder(context).setListener(this).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(int responseCode) {
                boolean setupOk = responseCode == BillingClient.BillingResponse.OK;
                // Every setup code goes to onBillingResponse before the success and failure
                // branches split.
                listener.onBillingResponse(responseCode);
                if (setupOk) {
                    Purchase.PurchasesResult result = billingClient.queryPurchases("inapp");
                    boolean lookupOk = result.getResponseCode() == BillingClient.BillingResponse.OK;
                    // If the lookup fails or returns no list, the list stored earlier is kept.
                    if (lookupOk && result.getPurchasesList() != null) {
                        purchases = result.getPurchasesList();
                    }
                    // The list is assigned before these callbacks, so a listener that checks
                    // isPurchased in any of them already sees the new lookup; they run in this
                    // order, with the status last.
                    listener.onBillingSetupFinished();
                    listener.onInAppSetupComplete();
                    listener.onBillingSetupFinished(true);
                    listener.onPurchaseLookupFinished(lookupOk);
                    // The context argument is not read, because the check uses only the static
                    // list.
                    listener.onPurchaseStatusChanged(isPurchased(null));
                } else {
                    listener.onBillingError(responseCode);
                    listener.onBillingSetupFinished(false);
                    listener.onPurchaseLookupFinished(false);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.w(TAG, "Billing service disconnected");
            }
        });
    }

    /**
     * True when the last lookup or purchase flow found the product owned.
     */
    public static boolean isPurchased(Context context) {
        return findPurchase() != null;
    }

    private static Purchase findPurchase() {
        // This is a linear search that stops at the first match; an empty list gives null.
        for (Purchase purchase : purchases) {
            if (SKU.equals(purchase.getSku()))
                return purchase;
        }
        return null;
    }

    /**
     * Opens the purchase screen, which runs the flow and reports it on the bus.
     */
    public static void startPurchase(Context context) {
        Intent intent = new Intent(context, BillingActivity.class);
        // NEW_TASK allows the screen to start from a context that is not an Activity, such as the
        // input method service.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void startPurchase(String sku, String oldSku, String skuType, Activity activity) {
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setSku(sku)
                .setOldSku(oldSku)
                .setType(skuType)
                .build();
        // A launch refused at once is routed through onPurchasesUpdated with no list, so listeners
        // get the cancel or error callbacks just as they would for a flow that ended.
        int responseCode = billingClient.launchBillingFlow(activity, params);
        if (responseCode != BillingClient.BillingResponse.OK)
            onPurchasesUpdated(responseCode, null);
    }

    /**
     * The order id of the owned product, or an empty text when none is owned.
     */
    public String getPurchaseInfo() {
        Purchase purchase = findPurchase();
        // With no owned product the result is "" and not null.
        return (purchase == null) ? "" : purchase.getOrderId();
    }

    @Override
    public void onPurchasesUpdated(int responseCode, List<Purchase> updated) {
        listener.onBillingResponse(responseCode);
        if (responseCode == BillingClient.BillingResponse.OK && updated != null) {
            // A new list is built and then swapped in, so a reader looping over the old volatile
            // list never sees it change; a purchase reported again appears twice, and findPurchase
            // stops at the first copy.
            List<Purchase> all = new ArrayList<>(purchases);
            all.addAll(updated);
            purchases = all;
            listener.onPurchasesUpdated(updated);
            listener.onPurchasesUpdated2(updated);
            listener.onPurchaseStatusChanged(isPurchased(null));
        } else if (responseCode == BillingClient.BillingResponse.USER_CANCELED) {
            listener.onPurchaseCancelled2();
        } else {
            listener.onBillingError(responseCode);
            listener.onPurchaseFailed2(responseCode);
        }
    }

    /**
     * Billing callbacks. Each implementer overrides only the ones it needs.
     */
    public interface InAppListener {
        default void onBillingResponse(int responseCode) {
        }

        default void onBillingSetupFinished() {
        }

        default void onInAppSetupComplete() {
        }

        default void onBillingSetupFinished(boolean setupOk) {
        }

        default void onPurchaseLookupFinished(boolean lookupOk) {
        }

        default void onPurchaseStatusChanged(boolean isPurchased) {
        }

        /**
         * On success this and onPurchasesUpdated2 both receive the same new purchases, in that
         * order, before onPurchaseStatusChanged.
         */
        default void onPurchasesUpdated(List<Purchase> purchases) {
        }

        default void onPurchasesUpdated2(List<Purchase> purchases) {
        }

        default void onPurchaseCancelled2() {
        }

        default void onPurchaseFailed2(int responseCode) {
        }

        default void onBillingError(int errorCode) {
        }
    }
}
