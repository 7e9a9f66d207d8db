/*
 * Checks the share chooser activity under Robolectric. With a Facebook token and a Twitter session
 * set, its three buttons start the Facebook, Twitter and Google+ share activities. With no Twitter
 * session, the Twitter button starts nothing and shows the failed-login toast. The Facebook and
 * Twitter share screens, built directly without a login, are checked for whether they stay open.
 */
package com.rensatia.android.dextrlite.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.rensatia.android.dextr.R;
import com.twitter.sdk.android.core.TwitterCore;
import com.twitter.sdk.android.core.TwitterSession;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareDialogActivityTest {

    /**
     * The login state sits in SDK-wide singletons that outlive a single test, so it is cleared
     * after every test to keep one test's login out of the next.
     */
    @After
    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
        TwitterCore.getInstance().getSessionManager().clearActiveSession();
    }

    /**
     * Builds a fresh chooser for each call, clicks one button and returns the intent it started,
     * or null if it started none.
     */
    private Intent choose(int button) {
        Activity dialog = Robolectric.buildActivity(ShareDialogActivity.class).setup().get();
        dialog.findViewById(button).performClick();
        return shadowOf(dialog).getNextStartedActivity();
    }

    @Test
    public void opensTheThreeShareScreensOnceLoggedIn() {
        // The token uses the app id configured in FacebookSdk, with "42" as the user id and the
        // optional permission and date fields left null.
        AccessToken.setCurrentAccessToken(new AccessToken("token", FacebookSdk.getApplicationId(), "42",
                null, null, null, null, null, null));
        // A session made active by hand lets the Twitter path run without any network login.
        TwitterCore.getInstance().getSessionManager().setActiveSession(new TwitterSession(7, "dextr"));

        assertEquals(FacebookShareActivity.class.getName(), choose(R.id.bt_share_facebook).getComponent().getClassName());
        assertEquals(TwitterTweetActivity.class.getName(), choose(R.id.bt_share_twitter).getComponent().getClassName());
        assertEquals(GooglePlusShareActivity.class.getName(), choose(R.id.bt_share_googleplus).getComponent().getClassName());
    }

    @Test
    public void twitterWithoutSessionReportsTheFailedLogin() {
        // Without a session, the Twitter button must start no activity and only report the failed
        // login in a toast.
        assertNull(choose(R.id.bt_share_twitter));
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.share_twitter_login_failed), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareScreensOpenedWithoutLoginDoNotFail() {
        Activity facebook = Robolectric.buildActivity(FacebookShareActivity.class).setup().get();
        // Without a login, the Facebook share screen stays open, while the tweet screen finishes
        // itself right after setup.
        assertFalse(facebook.isFinishing());
        Activity tweet = Robolectric.buildActivity(TwitterTweetActivity.class).setup().get();
        assertTrue(tweet.isFinishing());
    }
}
