/*
 * Checks that ending a keystroke-statistics session adds its counts to the totals kept in the
 * default SharedPreferences and records them separately as last-session values.
 */
package com.rensatia.android.dextrlite.statistics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class KeystrokeStatisticsTest {

    @Test
    public void endingASessionAddsItToTheStoredTotals() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The totals are seeded at 1000 keystrokes and 7 suggestion taps; commit writes
        // synchronously, so the statistics read these values.
        prefs.edit().putLong("key_statistics_keystrokes", 1000).putInt("key_statistics_suggestion_taps", 7).commit();
        KeystrokeStatistics stats = KeystrokeStatistics.getInstance();
        // The instance is shared, so it is given a context before the session starts, which lets
        // it reach the preferences.
        stats.setContext(RuntimeEnvironment.getApplication());

        stats.startSession();
        stats.addKeystrokes(250);
        stats.addCharacters(200);
        stats.recordSuggestionTap();
        stats.recordSuggestionTap();
        assertTrue(stats.endSession());
        // A second end with no open session returns false, so the session is not added twice.
        assertFalse(stats.endSession());

        // Totals: 1000 + 250 = 1250 keystrokes and 7 + 2 = 9 taps; characters start unseeded, so
        // they hold 200. The "last" keys hold only this session: 250 keystrokes and 2 taps.
        assertEquals(1250, prefs.getLong("key_statistics_keystrokes", 0));
        assertEquals(250, prefs.getLong("key_statistics_keystrokes_last", 0));
        assertEquals(200, prefs.getLong("key_statistics_characters", 0));
        assertEquals(9, prefs.getInt("key_statistics_suggestion_taps", 0));
        assertEquals(2, prefs.getInt("key_statistics_suggestion_taps_last", 0));
    }
}
