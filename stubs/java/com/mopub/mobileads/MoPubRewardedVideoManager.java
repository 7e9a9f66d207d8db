// Stand-in for the MoPub SDK's MoPubRewardedVideoManager: only its request parameters are used.
package com.mopub.mobileads;

import android.location.Location;

public class MoPubRewardedVideoManager {

    public static final class RequestParameters {
        public final String keywords;

        public RequestParameters(String keywords, Location location, String customerId) {
            this.keywords = keywords;
        }
    }
}
