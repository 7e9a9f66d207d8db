/*
 * Drives the Twitter viral share under Robolectric. With an active session the activity opens the
 * tweet composer, and an upload-success broadcast then ends the trial and posts reward type 5.
 * Without a session the result dialog appears and no reward is posted. A failed tweet post shows a
 * failure toast. The test object joins the bus before each test to collect billing types and
 * leaves it afterward, when the session is also cleared.
 */
package com.rensatia.android.dextrlite.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.DextrApplication;
import com.rensatia.android.dextrlite.addon.BusProvider;
import com.rensatia.android.dextrlite.inapp.billing.BillingType;
import com.rensatia.android.dextrlite.inapp.dialogs.ViralShareSuccessDialog;
import com.rensatia.android.dextrlite.share.TwitterTweetActivity;
import com.squareup.otto.Subscribe;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.tweetcomposer.ComposerActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class TwitterViralActivityTest {
    /**
     * Billing types received on the bus, in arrival order.
     */
    private final List<Integer> billingEvents = new ArrayList<>();
    private DextrApplication app;

    @Subscribe
    public void onBillingEvent(BillingType event) {
        billingEvents.add(event.getBillingType());
    }

    @Before
    public void listen() {
        app = (DextrApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        BusProvider.getBus().register(this);
    }

    @After
    public void logOut() {
        BusProvider.getBus().unregister(this);
        // Undoes any session a test set, so the next test starts logged out.
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }

    @Test
    public void uploadedTweetRestartsTheTrialAndPostsTheReward() {
        // A session with user id 7 and name "dextr" makes the activity act as logged in.
        TwitterCore.getInstance().getSessionManager().setActiveSession(new TwitterSession(7, "dextr"));
        app.setTrialOver(true);
        Activity activity = Robolectric.buildActivity(TwitterViralActivity.class).setup().get();
        // The first activity started must be the SDK's composer.
        Intent composer = shadowOf(activity).getNextStartedActivity();
        assertEquals(ComposerActivity.class.getName(), composer.getComponent().getClassName());

        // The broadcast is limited to this package, and idling delivers it on the main looper
        // before the checks.
        app.sendBroadcast(new Intent("com.twitter.sdk.android.tweetcomposer.UPLOAD_SUCCESS").setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(app.isTrialOver());
        // Only the last posted type is checked, so earlier events do not fail the test.
        assertEquals(5, (int) billingEvents.get(billingEvents.size() - 1));
    }

    @Test
    public void failedTweetShowsTheFailureToast() throws InterruptedException {
        TwitterCore.getInstance().getSessionManager().setActiveSession(new TwitterSession(7, "dextr"));
        Activity tweet = Robolectric.buildActivity(TwitterTweetActivity.class).setup().get();
        tweet.findViewById(R.id.btnUpdateStatus).performClick();
        // no network here, so the post fails and its callback comes back to the main thread
        for (int i = 0; i < 3000 && ShadowToast.getLatestToast() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(app.getString(R.string.share_failure), ShadowToast.getTextOfLatestToast());
        // The tweet screen must still be open after the failure.
        assertFalse(tweet.isFinishing());
    }

    @Test
    public void failedLoginShowsTheRetryDialog() {
        // No session is set here, so the login fails and the activity shows the result dialog.
        Robolectric.buildActivity(TwitterViralActivity.class).setup();
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result instanceof ViralShareSuccessDialog);
        assertTrue(result.isShowing());
        assertFalse(billingEvents.contains(5));
    }
}
