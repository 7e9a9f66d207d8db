/*
 * Runs one in-app purchase from its own screen. onCreate builds a PurchaseChecker with this
 * activity as its listener, and the checker calls back into the listener methods as billing setup
 * finishes, purchases update, or a purchase fails or is cancelled. Each outcome that ends the flow
 * posts a BillingEvent on the shared bus before it finishes the activity: code 1 for a confirmed
 * purchase, code 2 for a failure, a cancellation or a failed setup. The caller learns the result
 * only through these bus events.
 */
package com.rensatia.android.dextrlite.inapp;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.addon.BusProvider;
import com.rensatia.android.dextrlite.inapp.event.BillingEvent;

import java.util.List;

public class BillingActivity extends AppCompatActivity implements PurchaseChecker.InAppListener {

    private static final String TAG = BillingActivity.class.getSimpleName();

    /**
     * Assigned in onCreate; the listener methods read it to check ownership and to start the
     * purchase.
     */
    private PurchaseChecker billingHelper;

    @Override
    public void onPurchaseFailed2(int resultCode) {

        Log.d(TAG, "onPurchaseFailed() : resultCode : " + resultCode);

        BusProvider.getBus().post(new BillingEvent(2));

        finish();
    }

    @Override
    public void onPurchasesUpdated2(List<com.android.billingclient.api.Purchase> purchases) {
        Log.d(TAG, "onPurchasesUpdated()");
        // An update finishes the screen only when isPurchased confirms ownership, so an update
        // that leaves the product unowned keeps the activity open.
        if(billingHelper.isPurchased(this)) {
            BusProvider.getBus().post(new BillingEvent(1));
            finish();
        }
    }

    @Override
    public void onBillingSetupFinished(boolean billingClientResponseCode) {
        Log.d(TAG, "onBillingClientSetupFinished()");
        if(billingClientResponseCode) {
            if(!billingHelper.isPurchased(this)) {
                // Start the purchase
                billingHelper.startPurchase("dextr_ad_product_managed", null, "inapp", this);
            } else {
                // Setup succeeded and the product is already owned, so the activity closes without
                // posting any event.
                finish();
            }
        } else {
            BusProvider.getBus().post(new BillingEvent(2));
            finish();
        }
    }

    @Override
    public void onPurchaseCancelled2() {
        Log.d(TAG, "onPurchaseCancelled()");
        BusProvider.getBus().post(new BillingEvent(2));
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);

        // Initialize the billing client
        billingHelper = new PurchaseChecker(this, this);
    }
}
