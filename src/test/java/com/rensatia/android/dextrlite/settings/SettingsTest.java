package com.rensatia.android.dextrlite.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v7.widget.SwitchCompat;
import android.view.View;
import android.widget.ListView;

import com.keypoint.core.ProfileController;
import com.rensatia.android.dextr.R;

import com.rensatia.android.dextrlite.keyboards.KeyboardHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private static void click(Preference preference) {
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    /** Picks a radio button of the dialog that the last click opened and confirms it. */
    private static void choose(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        dialog.findViewById(R.id.bt_usageTracking).performClick();
        assertFalse(dialog.isShowing());
    }

    @Test
    public void suggestionBarAndPrivateModeDialogsChangeTheirPreferences() {
        DexterIMESettings settings = Robolectric.buildActivity(DexterIMESettings.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        SwitchPreference errorCorrection = (SwitchPreference) settings.findPreference("key_pref_error_correction");
        assertTrue(errorCorrection.isEnabled());

        click(settings.findPreference("key_pref_suggestion_bar"));
        choose(R.id.usageTrackOff);
        assertEquals(settings.getString(R.string.suggestion_bar_off_value), prefs.getString("key_pref_suggestion_bar", null));
        // Error correction works through the suggestion bar, so it goes off with it.
        assertFalse(errorCorrection.isEnabled());

        click(settings.findPreference("key_pref_private_mode"));
        choose(R.id.usageTrackOn);
        assertEquals(settings.getString(R.string.private_mode_on_value), prefs.getString("key_pref_private_mode", null));
    }

    @Test
    public void keyPadScreenSwitchesToQwertyThroughTheKeyboardSettings() {
        DextrKeyPadFragmentPreferenceActivity keyPad =
                Robolectric.buildActivity(DextrKeyPadFragmentPreferenceActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) keyPad.getFragmentManager().findFragmentById(android.R.id.content).getView()
                .findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof KeyBoardSettingsPreference) {
                list.performItemClick(null, i, i);
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SwitchCompat) dialog.findViewById(R.id.kbd_toggle)).setChecked(true);

        assertEquals(keyPad.getString(R.string.keyboard_type_2),
                PreferenceManager.getDefaultSharedPreferences(keyPad).getString("key_pref_keyboard_type", null));
        assertEquals(View.GONE, dialog.findViewById(R.id.easysettings).getVisibility());
    }

    @Test
    public void installedAddOnListDisablesADictionary() throws IOException {
        Application app = RuntimeEnvironment.getApplication();
        File profile = new File(app.getFilesDir(), "Profile/Profile");
        for (String file : new String[] {"Dictionaries/en.atd", "Dictionaries/fr.atd", "Context/en.atc", "Lang/en.atz"}) {
            new File(profile, file).getParentFile().mkdirs();
            try (FileWriter writer = new FileWriter(new File(profile, file))) {
                writer.write("hello\n");
            }
        }
        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean("en_down", true).putBoolean("en_check", true)
                .putBoolean("fr_down", true).putBoolean("fr_check", true).commit();
        KeyboardHost.registerCoreService(app);

        InstalledAddOnList list = Robolectric.buildActivity(InstalledAddOnList.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        try {
            CheckBoxPreference english = (CheckBoxPreference) list.findPreference("en_check");
            assertTrue(english.isChecked());
            english.getOnPreferenceChangeListener().onPreferenceChange(english, false);
            AlertDialog choice = (AlertDialog) ShadowDialog.getLatestDialog();
            choice.getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("en_check", true));
            assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean("fr_check", false));
        } finally {
            ProfileController.getHandler().release();
            ProfileController.shutdown();
            ProfileController.reset();
        }
    }
}
