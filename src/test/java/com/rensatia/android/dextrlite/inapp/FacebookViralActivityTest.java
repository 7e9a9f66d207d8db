/*
 * Drives the Facebook viral share activity under Robolectric with a fake logged-in access token.
 * The share dialog the activity starts for a result is answered with either success or a given
 * error, and the dialog shown afterwards is then checked. The test object sits on the shared bus
 * from before each test until after it and collects the billing types posted there. This lets the
 * tests check whether reward type 5 was posted.
 */
package com.rensatia.android.dextrlite.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.Button;

import com.facebook.AccessToken;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.internal.NativeProtocol;
import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.DextrApplication;
import com.rensatia.android.dextrlite.addon.BusProvider;
import com.rensatia.android.dextrlite.inapp.billing.BillingType;
import com.rensatia.android.dextrlite.inapp.dialogs.ViralShareSuccessDialog;
import com.squareup.otto.Subscribe;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookViralActivityTest {
    /**
     * Billing types received from the bus, in arrival order; tests read the last one or search for
     * 5.
     */
    private final List<Integer> billingEvents = new ArrayList<>();
    private DextrApplication app;
    private Activity activity;

    @Subscribe
    public void onBillingEvent(BillingType event) {
        billingEvents.add(event.getBillingType());
    }

    @Before
    public void logIn() {
        app = (DextrApplication) RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // A current token lets the activity act as logged in, so it goes straight to sharing. The
        // SDK's own application id is used so the token belongs to this app.
        AccessToken.setCurrentAccessToken(new AccessToken("token", FacebookSdk.getApplicationId(), "42",
                null, null, null, null, null, null));
        BusProvider.getBus().register(this);
    }

    @After
    public void logOut() {
        BusProvider.getBus().unregister(this);
        // Undoes the login set in logIn.
        AccessToken.setCurrentAccessToken(null);
    }

    /** Opens the viral share and answers the SDK's share dialog as done, or with the given error. */
    private Dialog shareAndAnswer(FacebookException error) {
        activity = Robolectric.buildActivity(FacebookViralActivity.class).setup().get();
        // The next activity started for a result is taken as the SDK's share dialog. Its intent is
        // passed back so the SDK can match the reply to its request.
        ShadowActivity.IntentForResult shareDialog = shadowOf(activity).getNextStartedActivityForResult();
        // A null error is answered as RESULT_OK and any error as RESULT_CANCELED, with the error
        // carried in the protocol result intent.
        shadowOf(activity).receiveResult(shareDialog.intent, error == null ? Activity.RESULT_OK : Activity.RESULT_CANCELED,
                NativeProtocol.createProtocolResultIntent(shareDialog.intent, new Bundle(), error));
        // Both outcomes must show a dialog of this same class; callers check what differs between
        // them.
        Dialog result = ShadowDialog.getLatestDialog();
        assertTrue(result instanceof ViralShareSuccessDialog);
        assertTrue(result.isShowing());
        return result;
    }

    @Test
    public void doneShareRestartsTheTrialAndPostsTheReward() {
        app.setTrialOver(true);
        shareAndAnswer(null);
        assertFalse(app.isTrialOver());
        // Only the last posted billing type is checked, so events posted earlier during setup do
        // not fail the test.
        assertEquals(5, (int) billingEvents.get(billingEvents.size() - 1));
    }

    @Test
    public void failedShareShowsTheRetryDialog() {
        Dialog result = shareAndAnswer(new FacebookException("no network"));
        // An error answer must post no reward at all.
        assertFalse(billingEvents.contains(5));
        Button retry = (Button) result.findViewById(R.id.viral_button);
        assertEquals(app.getString(R.string.viral_retry_button), retry.getText().toString());
        retry.performClick();
        // Clicking retry must start the share dialog again, which shows up as a new activity
        // started for a result.
        assertNotNull(shadowOf(activity).getNextStartedActivityForResult());
    }
}
