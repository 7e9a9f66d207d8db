/*
 * Runs the keyboard in a test host through the ad trial. Before each test a text field is opened.
 * The tests then force the trial past its end by backdating the install time and removing the
 * license file, and check the trial bubble, the choice dialog that follows and the keyword prompt.
 * The host's input method, InAppBilling's shared state and the settings activity all carry state
 * between steps, so the order matters: pass the trial, make a choice, then restart input so the
 * keyboard reads the change. The keyword test also fakes a connected Wi-Fi network and points a
 * reachability probe at a local socket.
 */
package com.rensatia.android.dextrlite.inapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.android.billingclient.api.TestStore;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.keypoint.core.corehandler.Counter;
import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.DextrApplication;
import com.rensatia.android.dextrlite.ad.AdManager;
import com.rensatia.android.dextrlite.ad.UberRideRequestActivity;
import com.rensatia.android.dextrlite.candidate.DextrCandidateView;
import com.rensatia.android.dextrlite.keyboards.KeyboardHost;
import com.rensatia.android.dextrlite.settings.DexterIMESettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetwork;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.time.Duration;
import java.util.List;

/**
 * The keyboard as a user has it during the trial, and after the trial period has passed.
 */
@RunWith(RobolectricTestRunner.class)
public class KeyboardTrialTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Created afresh before each test and finished after it; it holds the input method (ime) and
     * the editor info used to restart input.
     */
    private KeyboardHost host;

    @Before
    public void startDuringTheTrial() throws Exception {
        host = new KeyboardHost(app);
        host.startFor(InputType.TYPE_CLASS_TEXT);
    }

    @After
    public void stop() {
        host.finish();
    }

    /** The install was ads_trial_period days ago; the user comes to a new field. */
    private void passTheTrialPeriod() {
        // The trial length in days comes from remote config. With 7 days, for example, the install
        // time is set 7 * 86,400,000 ms plus 60,000 ms in the past, so the trial ended a minute
        // ago.
        long days = FirebaseRemoteConfig.getInstance().getLong("ads_trial_period");
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).firstInstallTime =
                System.currentTimeMillis() - days * 24 * 60 * 60 * 1000 - 60000;
        // The license file is deleted before ensureLicense runs, so the license check works from
        // the backdated install time and not from a file that already exists.
        new File(Environment.getExternalStorageDirectory(), app.getPackageName() + "/.dat").delete();
        AdManager.getInstance().ensureLicense(app);
        // Restarting input on the same field (restarting = true) makes the keyboard read the new
        // trial state; idle then runs the main-looper work that this posts.
        host.ime.onStartInputView(host.info, true);
        host.idle();
    }

    private View keyboardView(int id) {
        // The keyboard, candidate bar, trial bubble and prompt live in the input method's window,
        // so views are looked up in its decor view and not in an activity.
        return host.ime.getWindow().getWindow().getDecorView().findViewById(id);
    }

    @Test
    public void afterTheTrialTheKeyboardShowsTheTrialBubbleWithSuggestionsOff() {
        // While the trial runs, the bubble is hidden and composing is on.
        assertFalse(host.ime.isTrialVisible());
        assertTrue(host.ime.composing);

        passTheTrialPeriod();

        assertEquals(InAppBilling.InAppState.IN_APP_TRIAL_PERIOD_EXPIRED, InAppBilling.getInstance(app).getState());
        assertTrue(host.ime.isTrialVisible());
        // After expiry, composing is off.
        assertFalse(host.ime.composing);
        // Tapping the bubble opens the choice of how to go on.
        keyboardView(R.id.trial_bubble).performClick();
        assertEquals(TrialPeriodActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    /** Confirms a choice in the dialog that opens once the trial has ended. */
    private void choose(int radioId) {
        // Building the activity shows the choice dialog, which is then taken as the latest dialog.
        Robolectric.buildActivity(TrialPeriodActivity.class).setup();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(radioId).performClick();
        dialog.findViewById(R.id.bt_done).performClick();
        // After Done, idling lets the choice take effect, and restarting input makes the keyboard
        // apply it.
        host.idle();
        host.ime.onStartInputView(host.info, true);
        host.idle();
    }

    @Test
    public void theExpiredDialogsChoiceReachesKeyboardAndSettings() {
        // The settings activity is built before the choice, so the test can check that its
        // existing suggestion-bar preference title follows each later choice.
        DexterIMESettings settings = Robolectric.buildActivity(DexterIMESettings.class).setup().get();
        passTheTrialPeriod();

        choose(R.id.radio_hide_suggestion_bar);
        assertEquals(InAppBilling.InAppState.IN_APP_HIDE_SUGGESTION_BAR, InAppBilling.getInstance(app).getState());
        assertEquals(app.getString(R.string.suggestion_bar_off_entries),
                settings.findPreference("key_pref_suggestion_bar").getTitle().toString());
        assertEquals(View.GONE, keyboardView(R.id.candidate_bar).getVisibility());
        assertFalse(host.ime.isTrialVisible());

        // Switching back from the hidden bar checks that both keyboard and settings follow a
        // second, opposite choice.
        choose(R.id.radio_continue_with_ads);
        assertEquals(InAppBilling.InAppState.IN_APP_CONTINUE_WITH_ADS, InAppBilling.getInstance(app).getState());
        assertEquals(app.getString(R.string.suggestion_bar_on_entries),
                settings.findPreference("key_pref_suggestion_bar").getTitle().toString());
        assertEquals(View.VISIBLE, keyboardView(R.id.candidate_bar).getVisibility());
        assertFalse(host.ime.isTrialVisible());
    }

    /** Types the start of a keyword, picks it from the suggestions and moves to a new field. */
    private void pickKeyword() throws Exception {
        // "tax" is typed so that "taxi" appears among the suggestions.
        host.type("tax");
        DextrCandidateView bar = host.candidateView();
        // The candidate view keeps its suggestion list private, so it is read by reflection. Each
        // item is a Counter whose name is the suggested word.
        Field field = DextrCandidateView.class.getDeclaredField("suggestions");
        field.setAccessible(true);
        List<?> suggestions = (List<?>) field.get(bar);
        // Every position named "taxi" is picked. If none matches, nothing is picked and the
        // caller's prompt assertions fail.
        for (int i = 0; i < suggestions.size(); i++) {
            if ("taxi".equals(((Counter) suggestions.get(i)).getName())) {
                bar.pickSuggestion(i);
            }
        }
        host.idle();
        host.ime.onStartInputView(host.info, true);
        host.idle();
    }

    @Test
    public void aTypedKeywordBringsItsPromptWhenAdsAreAllowedAndNoneWhenPurchased() throws Exception {
        passTheTrialPeriod();
        choose(R.id.radio_continue_with_ads);
        // The application checks the trial a second after each purchase lookup.
        new PurchaseChecker(app, (DextrApplication) app);
        host.idle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        ConnectivityManager connectivity = app.getSystemService(ConnectivityManager.class);
        // The connectivity shadow is reset to one connected Wi-Fi network. Its type name is set by
        // reflection so that getTypeName returns "WIFI".
        shadowOf(connectivity).clearAllNetworks();
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        shadowOf(connectivity).addNetwork(ShadowNetwork.newInstance(1), wifi);
        // AsyncTasks now run at once on the calling thread, so background work started by the pick
        // finishes before the assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // A loopback socket on a free port (backlog 1) accepts connections, so a probe to it
        // succeeds; try-with-resources closes it when the body ends.
        try (ServerSocket probe = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // The system property points the reachability check at the local socket; finally
            // clears it so later tests do not see it.
            System.setProperty("dextr.reachability.probe", "localhost:" + probe.getLocalPort());

            pickKeyword();
            TextView prompt = (TextView) keyboardView(R.id.keyword_prompt);
            assertEquals(View.VISIBLE, prompt.getVisibility());
            // For "taxi" the prompt must show the first entry of the on-demand prompt array.
            assertEquals(app.getResources().getStringArray(R.array.uber_on_demand_prompts)[0], prompt.getText().toString());
            prompt.performClick();
            assertEquals(UberRideRequestActivity.class.getName(),
                    shadowOf(app).getNextStartedActivity().getComponent().getClassName());

            // Once the product is owned and a new lookup has run, the same keyword must bring no
            // prompt.
            TestStore.own("dextr_ad_product_managed");
            new PurchaseChecker(app, (DextrApplication) app);
            host.idle();
            pickKeyword();
            assertEquals(View.GONE, keyboardView(R.id.keyword_prompt).getVisibility());
        } finally {
            System.clearProperty("dextr.reachability.probe");
            // Clearing the store and running one more lookup returns the app to unpurchased for
            // later tests, even if an assertion above failed.
            TestStore.clear();
            new PurchaseChecker(app, (DextrApplication) app);
            host.idle();
        }
    }
}
