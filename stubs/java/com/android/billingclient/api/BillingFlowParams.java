// Stand-in for the Google Play Billing Library's BillingFlowParams: the product a purchase flow is for.
package com.android.billingclient.api;

/**
 * Unlike the library's class, this stub has no getters for what the builder sets.
 */
public class BillingFlowParams {
    private String sku, skuType, oldSku;

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private final BillingFlowParams params = new BillingFlowParams();

        public Builder setSku(String sku) {
            params.sku = sku;
            return this;
        }

        public Builder setType(String skuType) {
            params.skuType = skuType;
            return this;
        }

        public Builder setOldSku(String oldSku) {
            params.oldSku = oldSku;
            return this;
        }

        public BillingFlowParams build() {
            return params;
        }
    }
}
