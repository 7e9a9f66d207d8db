package com.rensatia.android.dextrlite.analytics;

import android.content.Context;

import com.rensatia.android.dextr.R;
import com.google.android.gms.analytics.e;
import com.google.android.gms.analytics.f;
import com.google.android.gms.analytics.i;

import java.util.HashMap;

public class TrackerManager {

    /**
     * Holds one tracker per type. Each is created on first request and reused for the life of the
     * process.
     */
    private static HashMap<TrackerType, i> trackers = new HashMap<TrackerType, i>();

    /**
     * Synchronized so that two threads asking for a new type at once still end up sharing a single
     * tracker.
     */
    public synchronized static i getTracker(TrackerType trackerId, Context context) {
        if (!trackers.containsKey(trackerId)) {

            e analytics = e.a(context);
            i t = null;
            if (trackerId == TrackerType.APP_TRACKER) {
                t = analytics.a(R.xml.app_tracker);
            } else if (trackerId == TrackerType.GLOBAL_TRACKER) {
                t = analytics.a(R.xml.global_tracker);
            } else {
                t = analytics.a(R.xml.ecommerce_tracker);
            }
            trackers.put(trackerId, t);

        }
        return trackers.get(trackerId);
    }

    /**
     * Always sends through the app tracker, whatever category is passed.
     */
    public static void sendEvent(String category, String action, String label, long value, Context context) {
        getTracker(TrackerType.APP_TRACKER, context).a(new f.a_2()
                .a(category)
                .b(action)
                .c(label)
                .a(value)
                .a());
    }

    public enum TrackerType {
        APP_TRACKER, // app-specific
        GLOBAL_TRACKER, // global
        ECOMMERCE_TRACKER, // ecommerce app-specific
    }
}
