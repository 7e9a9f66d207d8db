// Stand-in for Google Analytics' Tracker: each hit is written to the log.
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private final int configResId;

    Tracker(int configResId) {
        this.configResId = configResId;
    }

    public void send(Map<String, String> params) {
        Log.i("GoogleAnalytics", "Tracker " + Integer.toHexString(configResId) + " hit: " + params);
    }
}
