/*
 * Runs the ad screens under Robolectric. The interstitial and reward video screens, given a
 * keyword list and no ad to show, close themselves, and the ride screen requests a ride as soon as
 * it is set up.
 */
package com.rensatia.android.dextrlite.ad;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AdActivitiesTest {

    private Intent withKeywords() {
        // Both ad screens read their keywords from the "KEYWORD" string list extra.
        return new Intent().putStringArrayListExtra("KEYWORD", new ArrayList<>(Arrays.asList("Taxi")));
    }

    @Test
    public void adScreensCloseWhenNoAdIsServed() {
        InterstitialAdActivity interstitial = Robolectric.buildActivity(InterstitialAdActivity.class,
                withKeywords().setClass(RuntimeEnvironment.getApplication(), InterstitialAdActivity.class)).setup().get();
        RewardVideoAdActivity video = Robolectric.buildActivity(RewardVideoAdActivity.class,
                withKeywords().setClass(RuntimeEnvironment.getApplication(), RewardVideoAdActivity.class)).setup().get();
        // Runs what the screens queued on the main thread before their state is checked.
        shadowOf(Looper.getMainLooper()).idle();

        assertTrue(interstitial.isFinishing());
        assertTrue(video.isFinishing());
    }

    @Test
    public void theRideScreenRequestsTheRideAtOnce() {
        Robolectric.buildActivity(UberRideRequestActivity.class).setup();
        // The first message logged under that tag must end with the fixed id string.
        assertTrue(ShadowLog.getLogsForTag("RideRequestButton").get(0).msg.endsWith("a1111c8c-c720-46c3-8534-2fcdd730040d"));
    }
}
