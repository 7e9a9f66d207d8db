/*
 * Sends named analytics events, with an optional or a required parameter bundle, to the
 * FirebaseAnalytics instance that DextrApplication.getAnalytics() returns, and logs an error
 * instead when the input is rejected.
 */
package com.rensatia.android.dextrlite.analytics;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.rensatia.android.dextrlite.DextrApplication;
import com.google.firebase.analytics.FirebaseAnalytics;

public class AnalyticsLogger {
    private static final String tag = AnalyticsLogger.class.getSimpleName();

    /**
     * Filled once for each AnalyticsLogger object; neither static method uses it, and both fetch
     * the instance again on every call.
     */
    private FirebaseAnalytics firebase = DextrApplication.getAnalytics();


    /**
     * Like logEvent2, but an event may come without parameters.
     */
    public static void logEvent(String type, Bundle bundle) {
        if (TextUtils.isEmpty(type)) {
            Log.e(tag, "type cannot be null");
        } else {
            DextrApplication.getAnalytics().logEvent(type, bundle);
        }
    }

    public static void logEvent2(String type, Bundle bundle) {
        // TextUtils.isEmpty is true for both null and "", so neither one reaches Firebase.
        if (TextUtils.isEmpty(type)) {
            Log.e(tag, "type cannot be null");
        } else if (bundle == null) {
            Log.e(tag, "bundle cannot be null");
        } else {
            FirebaseAnalytics firebase = DextrApplication.getAnalytics();
            firebase.logEvent(type, bundle);
        }
    }
}
