/*
 * Checks under Robolectric that a named game event and a tracker hit both reach the log. The
 * FirebaseAnalytics tag must hold exactly one line, carrying the event's name. The first
 * GoogleAnalytics line must carry the category, action and label as ec, ea and el fields.
 */
package com.rensatia.android.dextrlite.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsTest {

    @Test
    public void eventsReachFirebaseAndTheAppTracker() {
        AnalyticsLogger.logEvent(AnalyticsEvents.GameEvents.myStatsScreenClosed, null);
        // The empty name is sent as well, and the count of one below expects it to leave no
        // Firebase line.
        AnalyticsLogger.logEvent("", null);
        TrackerManager.sendEvent("Share", "Tweet", "Dextr", 1, RuntimeEnvironment.getApplication());

        assertEquals(1, ShadowLog.getLogsForTag("FirebaseAnalytics").size());
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").get(0).msg.contains("game_my_stats_screen_closed"));
        String hit = ShadowLog.getLogsForTag("GoogleAnalytics").get(0).msg;
        assertTrue(hit.contains("&ec=Share") && hit.contains("&ea=Tweet") && hit.contains("&el=Dextr"));
    }
}
