// Stand-in for the MoPub SDK's banner view: there is no ad server here, so every load ends with no fill and the view stays empty.
package com.mopub.mobileads;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.widget.FrameLayout;

public class MoPubView extends FrameLayout {
    private String keywords;

    public MoPubView(Context context) {
        super(context);
    }

    public MoPubView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setKeywords(String keywords) {
        this.keywords = keywords;
    }

    public void loadAd() {
        Log.i("MoPub", "Banner for keywords " + keywords + ": " + MoPubErrorCode.NO_FILL);
    }
}
