/*
 * Tests the install wizard and the keyboard it sets up. The launcher step sends a new user to step
 * A, and an installed user to the notepad and the game. Step B stores the layout choice. Step C
 * lists and downloads dictionaries from a local server process, after which the core engine
 * suggests words from them. A running keyboard is also checked for drawing suggestions and typing
 * on QWERTY rows. The server process is kept in a field so the after-method stops it even when a
 * test fails.
 */
package com.rensatia.android.dextrlite.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.keypoint.core.corehandler.CoreEngine;
import com.keypoint.core.corehandler.Counter;
import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.candidate.DextrCandidateView;
import com.rensatia.android.dextrlite.game.activity.LandingPageActivity;
import com.rensatia.android.dextrlite.install.activity.HomeScreenStepActivity;
import com.rensatia.android.dextrlite.install.activity.InstallationStepA;
import com.rensatia.android.dextrlite.install.activity.InstallationStepB;
import com.rensatia.android.dextrlite.install.activity.InstallationStepC;
import com.rensatia.android.dextrlite.keyboards.KeyboardHost;
import com.rensatia.android.dextrlite.notepad.activity.NotepadActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class InstallWizardTest {
    /**
     * Set only by tests that need a dictionary server; while it is null, stopServer does nothing.
     */
    private Process server;

    @After
    public void stopServer() throws InterruptedException {
        if (server != null) {
            server.destroy();
            // waitFor blocks until the destroyed process has exited, so its port is no longer
            // served once this returns.
            server.waitFor();
        }
    }

    @Test
    public void newUserIsSentFromTheLauncherToStepA() {
        // Only create runs, since the launcher step is expected to forward a user whose keyboard
        // is not installed and finish during create.
        HomeScreenStepActivity home = Robolectric.buildActivity(HomeScreenStepActivity.class).create().get();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(InstallationStepA.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void aSetUpUsersLauncherOpensTheNotepadAndTheGame() throws Exception {
        // Installing the keyboard through the host makes the launcher treat the user as set up.
        new KeyboardHost(RuntimeEnvironment.getApplication()).install();
        HomeScreenStepActivity home = Robolectric.buildActivity(HomeScreenStepActivity.class).setup().get();

        home.findViewById(R.id.rl_open_textpad).performClick();
        assertEquals(NotepadActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
        home.findViewById(R.id.rl_play_game).performClick();
        assertEquals(LandingPageActivity.class.getName(), shadowOf(home).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stepBSavesTheChosenLayout() {
        InstallationStepB stepB = Robolectric.buildActivity(InstallationStepB.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(stepB);

        stepB.findViewById(R.id.rb_optional_keyboard_layout).performClick();
        // Clicking the optional layout writes keyboard_type_2 at once, before Next is pressed.
        assertEquals(stepB.getString(R.string.keyboard_type_2), prefs.getString("key_pref_keyboard_type", null));

        stepB.findViewById(R.id.bt_step_b_next).performClick();
        // Next also marks the layout step done in the Installation_Steps preferences (mode 0) and
        // moves on to step C.
        assertTrue(stepB.getSharedPreferences("Installation_Steps", 0).getBoolean("Keyboard_layout", false));
        assertEquals(InstallationStepC.class.getName(),
                shadowOf(stepB).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stepCDownloadsADictionaryThatTheCoreSuggestsFrom() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Serves the "en" dictionary. Step C loads its list asynchronously, so the test waits for
        // at least one row.
        server = KeyboardHost.startDictionaryServer(app, "en");
        InstallationStepC stepC = Robolectric.buildActivity(InstallationStepC.class).setup().get();
        ListView list = (ListView) stepC.findViewById(R.id.lv_dictionary);

        KeyboardHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // The row view is built straight from the adapter and used for the clicks and checks that
        // follow.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("English", ((TextView) row.findViewById(R.id.tv_dictionary_name)).getText().toString());

        row.findViewById(R.id.ib_dictionary_download).performClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        // Waits until the download is recorded as en_down and the row's download button has been
        // disabled.
        KeyboardHost.waitFor(() -> prefs.getBoolean("en_down", false) && !row.findViewById(R.id.ib_dictionary_download).isEnabled());
        assertTrue(prefs.getBoolean("en_check", false));

        // After a download, the skip button must read "Next".
        assertEquals(stepC.getString(R.string.next), ((TextView) stepC.findViewById(R.id.bt_skip_download)).getText().toString());

        CoreEngine engine = CoreEngine.getInstance(app);
        // Initialising the engine lets it use the downloaded dictionary. finally releases it even
        // when the assertion fails.
        engine.initialize(app);
        try {
            for (char c : "marm".toCharArray()) {
                // Each letter of "marm" is sent with all three flags false, and the suggestions
                // must then include "marmalade".
                engine.sendChar(c, false, false, false);
            }
            List<String> words = new ArrayList<String>();
            for (Counter suggestion : engine.getSuggestions()) {
                words.add(suggestion.getName());
            }
            assertTrue(words.toString(), words.contains("marmalade"));
        } finally {
            engine.release();
        }
    }

    @Test
    public void stepCReportsNoDictionaryWhenTheDownloadFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        server = KeyboardHost.startDictionaryServer(app, "en");
        InstallationStepC stepC = Robolectric.buildActivity(InstallationStepC.class).setup().get();
        ListView list = (ListView) stepC.findViewById(R.id.lv_dictionary);
        KeyboardHost.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        // Stopping the server after the list has loaded makes the download below fail.
        stopServer();

        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.ib_dictionary_download).performClick();
        // Waits until a dialog has been shown and then dismissed before checking the failed
        // download's effects.
        KeyboardHost.waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());

        assertTrue(row.findViewById(R.id.ib_dictionary_download).isEnabled());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("en_down"));
        // On failure the skip button must not switch to "Next", as it did after a successful
        // download.
        assertFalse(stepC.getString(R.string.next).equals(
                ((TextView) stepC.findViewById(R.id.bt_skip_download)).getText().toString()));
    }

    @Test
    public void afterTheWizardTheKeyboardDrawsTheSuggestionsInsideTheBar() throws Exception {
        KeyboardHost host = new KeyboardHost(RuntimeEnvironment.getApplication());
        host.startFor(InputType.TYPE_CLASS_TEXT);
        try {
            host.type("mar");
            DextrCandidateView bar = host.candidateView();
            // The bar is measured at full screen width with free height, laid out and drawn onto a
            // bitmap canvas, so the shadow canvas records every text drawn.
            bar.measure(View.MeasureSpec.makeMeasureSpec(bar.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            bar.layout(0, 0, bar.getMeasuredWidth(), bar.getMeasuredHeight());
            Canvas canvas = new Canvas(Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888));
            bar.draw(canvas);

            List<String> shown = new ArrayList<String>();
            ShadowCanvas drawn = shadowOf(canvas);
            for (int i = 0; i < drawn.getTextHistoryCount(); i++) {
                ShadowCanvas.TextHistoryEvent text = drawn.getDrawnTextEvent(i);
                // Only text with a positive size and a baseline inside the bar (0 < y <= height)
                // counts as shown, so text placed outside the bar is left out.
                if (text.y > 0 && text.y <= bar.getHeight() && text.paint.getTextSize() > 0) {
                    shown.add(text.text);
                }
            }
            // The failure message lists what was actually drawn.
            assertTrue(shown.toString(), shown.containsAll(Arrays.asList("market", "marvel", "marmalade")));
        } finally {
            host.finish();
        }
    }

    @Test
    public void aQwertyUserTypesOnQwertyRowsWithNumbersAndSymbols() throws Exception {
        KeyboardHost host = new KeyboardHost(RuntimeEnvironment.getApplication());
        // qwerty is set before startFor so the keyboard starts on QWERTY rows.
        host.qwerty = true;
        host.startFor(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        try {
            assertEquals("qwertyuiopasdfghjklzxcvbnm", host.letters());
            // Traced: -1 before "hello" gives "Hello", then a space, then -2 before "42". -5
            // removes the 2, leaving "4", then -102 before '%', and 10 adds the newline, giving
            // "Hello 4%\n".
            host.tap(-1);
            host.type("hello");
            host.tap(' ');
            host.tap(-2);
            host.type("42");
            host.tap(-5);
            host.tap(-102);
            host.tap('%');
            host.tap(10);
            assertEquals("Hello 4%\n", host.text());
        } finally {
            host.finish();
        }
    }
}
