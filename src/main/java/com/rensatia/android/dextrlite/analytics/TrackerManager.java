/*
 * Creates Google Analytics trackers lazily, one per TrackerType, and caches them in a static map.
 * getTracker builds a tracker from the XML config that matches the type on the first request and
 * returns the cached one afterwards. sendEvent wraps the category, action, label and value in an
 * EventBuilder hit and sends it through the app tracker.
 */
package com.rensatia.android.dextrlite.analytics;

import android.content.Context;

import com.rensatia.android.dextr.R;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;

public class TrackerManager {

    private static HashMap<TrackerType, Tracker> trackers = new HashMap<TrackerType, Tracker>();

    /**
     * Synchronized on the class, with the check and the put inside, so two threads asking for a
     * missing type cannot both build and store a tracker.
     */
    public synchronized static Tracker getTracker(TrackerType trackerId, Context context) {
        if (!trackers.containsKey(trackerId)) {

            GoogleAnalytics analytics = GoogleAnalytics.getInstance(context);
            Tracker t = null;
            if (trackerId == TrackerType.APP_TRACKER) {
                t = analytics.newTracker(R.xml.app_tracker);
            } else if (trackerId == TrackerType.GLOBAL_TRACKER) {
                t = analytics.newTracker(R.xml.global_tracker);
            } else {
                // Reached for ECOMMERCE_TRACKER, the only remaining constant.
                t = analytics.newTracker(R.xml.ecommerce_tracker);
            }
            trackers.put(trackerId, t);

        }
        return trackers.get(trackerId);
    }

    public static void sendEvent(String category, String action, String label, long value, Context context) {
        // Always uses APP_TRACKER, whatever the other tracker types hold.
        getTracker(TrackerType.APP_TRACKER, context).send(new HitBuilders.EventBuilder()
                .setCategory(category)
                .setAction(action)
                .setLabel(label)
                .setValue(value)
                .build());
    }

    public enum TrackerType {
        APP_TRACKER, // app-specific
        GLOBAL_TRACKER, // global
        ECOMMERCE_TRACKER, // ecommerce app-specific
    }
}
