/*
 * Tests the purchase flow against the test billing store. With nothing owned, the purchase screen
 * finishes and posts billing type 2. When a product is owned, a lookup reports purchased and the
 * screen finishes without posting. The test object is on the bus only while the purchase screen
 * runs, and after each test the store is cleared and a fresh lookup runs.
 */
package com.rensatia.android.dextrlite.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.android.billingclient.api.TestStore;
import com.rensatia.android.dextrlite.addon.BusProvider;
import com.rensatia.android.dextrlite.inapp.InAppBilling.InAppState;
import com.rensatia.android.dextrlite.inapp.billing.BillingType;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Billing types posted while buy() was registered; empty when none arrived.
     */
    private final List<Integer> events = new ArrayList<>();

    @Subscribe
    public void onBillingEvent(BillingType event) {
        events.add(event.getBillingType());
    }

    @After
    public void forgetPurchases() {
        TestStore.clear();
        // A lookup against the now empty store updates the stored purchase state, so the next test
        // starts unpurchased. An empty listener is enough, and idling runs the lookup's callbacks.
        new PurchaseChecker(app, new PurchaseChecker.InAppListener() {
        });
        shadowOf(Looper.getMainLooper()).idle();
    }

    private BillingActivity buy() {
        // The test is registered only around setup and idling, so events holds only what this
        // purchase posted. finally unregisters even if setup throws.
        BusProvider.getBus().register(this);
        try {
            ActivityController<BillingActivity> controller = Robolectric.buildActivity(BillingActivity.class).setup();
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } finally {
            BusProvider.getBus().unregister(this);
        }
    }

    @Test
    public void aPurchaseAgainstTheStoreEndsNotBought() {
        BillingActivity activity = buy();

        assertTrue(activity.isFinishing());
        // Exactly one event, type 2, is expected; List.of(2) equals an ArrayList that holds only
        // 2.
        assertEquals(List.of(2), events);
        assertFalse(PurchaseChecker.isPurchased(app));
    }

    @Test
    public void anOwnedProductMakesTheAppPurchased() throws Exception {
        TestStore.own("dextr_ad_product_managed");
        // A one-element array lets the anonymous listener store the status that the test reads
        // after idling.
        final boolean[] status = new boolean[1];
        new PurchaseChecker(app, new PurchaseChecker.InAppListener() {
            @Override
            public void onPurchaseStatusChanged(boolean isPurchased) {
                status[0] = isPurchased;
            }
        });
        // The listener is called only once the main looper runs the lookup's callback.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(status[0]);
        assertTrue(PurchaseChecker.isPurchased(app));
        assertEquals(InAppState.IN_APP_APP_PURCHASED, InAppBilling.getInstance(app).getState());
        // Already owned: the purchase screen closes and reports nothing.
        BillingActivity activity = buy();
        assertTrue(activity.isFinishing());
        assertTrue(events.isEmpty());
    }
}
