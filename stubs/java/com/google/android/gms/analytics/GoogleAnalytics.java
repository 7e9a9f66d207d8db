// Stand-in for Google Analytics' GoogleAnalytics (play-services-analytics): hands out trackers that write their hits to the log, as there is no analytics server here.
package com.google.android.gms.analytics;

import android.content.Context;

public class GoogleAnalytics {
    private static GoogleAnalytics instance;

    public static synchronized GoogleAnalytics getInstance(Context context) {
        if (instance == null)
            instance = new GoogleAnalytics();
        return instance;
    }

    /** The tracker is known by its configuration resource. */
    public Tracker newTracker(int configResId) {
        return new Tracker(configResId);
    }
}
