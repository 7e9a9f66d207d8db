// Stand-in for the Uber Rides SDK's RideParameters: the product a ride is requested for.
package com.uber.sdk.android.rides;

public class RideParameters {
    private final String productId;

    private RideParameters(String productId) {
        this.productId = productId;
    }

    public String getProductId() {
        return productId;
    }

    public static class Builder {
        private String productId;

        public Builder setProductId(String productId) {
            this.productId = productId;
            return this;
        }

        public RideParameters build() {
            return new RideParameters(productId);
        }
    }
}
