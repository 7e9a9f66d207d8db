/*
 * Checks the built-in ad schedule at two local times by shifting the default time zone. At midday
 * nextAd gives a first rule and, given that rule, the next one; at night it gives none.
 */
package com.rensatia.android.dextrlite.ad;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class AdScheduleTest {

    /**
     * The default zone is JVM-wide, so the one found at start is put back after each test.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreZone() {
        TimeZone.setDefault(zone);
    }

    /** Moves the local clock, through the time zone, to ten past the given hour. */
    public static void setLocalTime(int hour) {
        Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
        // Minutes from the current UTC time to the wanted local time; for example, hour 3 at 22:00
        // UTC gives 190 - 1320 = -1130.
        int offset = hour * 60 + 10 - (utc.get(Calendar.HOUR_OF_DAY) * 60 + utc.get(Calendar.MINUTE));
        // Real offsets lie between -12 and +14 hours, so a day is added or taken away; -1130
        // becomes 310, giving GMT+05:10.
        if (offset > 14 * 60)
            offset -= 24 * 60;
        else if (offset < -12 * 60)
            offset += 24 * 60;
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%s%02d:%02d",
                offset < 0 ? "-" : "+", Math.abs(offset) / 60, Math.abs(offset) % 60)));
    }

    @Test
    public void theScheduleGivesTheRulesOfTheCurrentSlotByRank() {
        setLocalTime(12);
        AdSchedule schedule = new AdSchedule();
        schedule.loadDefaultAds(RuntimeEnvironment.getApplication());

        AdRule banner = schedule.nextAd(null);
        assertEquals(2, banner.getType());
        assertEquals(1, banner.getDuration());
        AdRule game = schedule.nextAd(banner);
        assertEquals(4, game.getType());
        assertEquals(8, game.getClickAction());
    }

    @Test
    public void thereAreNoAdsAtNight() {
        setLocalTime(3);
        AdSchedule schedule = new AdSchedule();
        schedule.loadDefaultAds(RuntimeEnvironment.getApplication());

        assertNull(schedule.nextAd(null));
    }
}
