// Stand-in for the MoPub SDK's MoPubErrorCode.
package com.mopub.mobileads;

public enum MoPubErrorCode {
    NO_FILL, VIDEO_NOT_AVAILABLE
}
