package com.rensatia.android.dextrlite.install;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.Signature;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.provider.Settings;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.ListView;
import android.widget.TextView;

import com.keypoint.core.corehandler.CoreEngine;
import com.keypoint.core.corehandler.Counter;
import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.game.activity.LandingPageActivity;
import com.rensatia.android.dextrlite.install.activity.HomeScreenStepActivity;
import com.rensatia.android.dextrlite.install.activity.InstallationStepA;
import com.rensatia.android.dextrlite.install.activity.InstallationStepB;
import com.rensatia.android.dextrlite.install.activity.InstallationStepC;
import com.rensatia.android.dextrlite.notepad.activity.NotepadActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class InstallWizardTest {
    private Process server;

    @After
    public void stopServer() throws InterruptedException {
        if (server != null) {
            server.destroy();
            server.waitFor();
        }
    }

    /**
     * Starts the dictionary server stand-in on the port of R.string.downdict_server_url. The app
     * is given a signing certificate, as an installed app has, for the x-signature header.
     */
    private void startServer(Application app) throws Exception {
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[] {new Signature("30820100")};
        int port = new URL(app.getString(R.string.downdict_server_url)).getPort();
        File keys = new File(new File(System.getProperty("javax.net.ssl.trustStore")).getParentFile(), "server.p12");
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "stubs/server/DictionaryServer.java",
                String.valueOf(port), keys.getPath(), "dextr-server", "en=/usr/share/dict/american-english")
                .redirectErrorStream(true).start();
        String line = new BufferedReader(new InputStreamReader(server.getInputStream())).readLine();
        assertTrue(line, line.startsWith("DictionaryServer ready"));
    }

    /** Runs the main looper until the background work that the screen started is done. */
    private static void waitFor(BooleanSupplier done) throws InterruptedException {
        for (int i = 0; i < 600 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(done.getAsBoolean());
    }

    @Test
    public void newUserIsSentFromTheLauncherToStepA() {
        HomeScreenStepActivity home = Robolectric.buildActivity(HomeScreenStepActivity.class).create().get();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(InstallationStepA.class.getName(), next.getComponent().getClassName());
        assertTrue(home.isFinishing());
    }

    @Test
    public void aSetUpUsersLauncherOpensTheNotepadAndTheGame() {
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD,
                "com.rensatia.android.dextr/com.rensatia.android.dextrlite.keyboards.DextrIME");
        shadowOf((InputMethodManager) app.getSystemService(Application.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(new InputMethodInfo(
                        "com.rensatia.android.dextr", "com.rensatia.android.dextrlite.keyboards.DextrIME", "Dextr", null)));
        app.getSharedPreferences("Installation_Steps", 0).edit()
                .putBoolean("Keyboard Set", true).putBoolean("Keyboard_layout", true).commit();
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
        assertEquals(stepB.getString(R.string.keyboard_type_2), prefs.getString("key_pref_keyboard_type", null));

        stepB.findViewById(R.id.bt_step_b_next).performClick();
        assertTrue(stepB.getSharedPreferences("Installation_Steps", 0).getBoolean("Keyboard_layout", false));
        assertEquals(InstallationStepC.class.getName(),
                shadowOf(stepB).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stepCDownloadsADictionaryThatTheCoreSuggestsFrom() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startServer(app);
        InstallationStepC stepC = Robolectric.buildActivity(InstallationStepC.class).setup().get();
        ListView list = (ListView) stepC.findViewById(R.id.lv_dictionary);

        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("English", ((TextView) row.findViewById(R.id.tv_dictionary_name)).getText().toString());

        row.findViewById(R.id.ib_dictionary_download).performClick();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        waitFor(() -> prefs.getBoolean("en_down", false) && !row.findViewById(R.id.ib_dictionary_download).isEnabled());
        assertTrue(prefs.getBoolean("en_check", false));

        assertEquals(stepC.getString(R.string.next), ((TextView) stepC.findViewById(R.id.bt_skip_download)).getText().toString());

        CoreEngine engine = CoreEngine.getInstance(app);
        engine.initialize(app);
        try {
            for (char c : "aardv".toCharArray()) {
                engine.sendChar(c, false, false, false);
            }
            List<String> words = new ArrayList<String>();
            for (Counter suggestion : engine.getSuggestions()) {
                words.add(suggestion.getName());
            }
            assertTrue(words.toString(), words.contains("aardvark"));
        } finally {
            engine.release();
        }
    }

    @Test
    public void stepCReportsNoDictionaryWhenTheDownloadFails() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        startServer(app);
        InstallationStepC stepC = Robolectric.buildActivity(InstallationStepC.class).setup().get();
        ListView list = (ListView) stepC.findViewById(R.id.lv_dictionary);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        stopServer();

        View row = list.getAdapter().getView(0, null, list);
        row.findViewById(R.id.ib_dictionary_download).performClick();
        waitFor(() -> ShadowDialog.getLatestDialog() != null && !ShadowDialog.getLatestDialog().isShowing());

        assertTrue(row.findViewById(R.id.ib_dictionary_download).isEnabled());
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).contains("en_down"));
        assertFalse(stepC.getString(R.string.next).equals(
                ((TextView) stepC.findViewById(R.id.bt_skip_download)).getText().toString()));
    }
}
