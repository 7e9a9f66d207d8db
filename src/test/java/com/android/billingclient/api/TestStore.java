package com.android.billingclient.api;

import org.json.JSONException;

/**
 * Test-only access to the billing stand-in's store: makes the user own a product, or nothing.
 */
public class TestStore {

    public static void own(String sku) throws JSONException {
        BillingClient.owned.add(new Purchase("{\"productId\":\"" + sku + "\",\"orderId\":\"GPA.test-1\"}", ""));
    }

    public static void clear() {
        BillingClient.owned.clear();
    }
}
