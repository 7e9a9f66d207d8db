/*
 * Drives the keyboard's settings screens under Robolectric as a user would, then checks the
 * results. Each test clicks or taps preferences and answers the dialog they open, read back as
 * ShadowDialog's latest dialog. It then checks either the default SharedPreferences or, through a
 * KeyboardHost running the keyboard, the letters, text and core suggestions that follow. The tap
 * and pick helpers idle the main looper so that list binding and posted clicks finish before
 * anything is read; click and choose act directly and do not idle.
 */
package com.rensatia.android.dextrlite.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Looper;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.SwitchPreference;
import android.support.v7.widget.SwitchCompat;
import android.text.InputType;
import android.view.View;
import android.widget.ListView;

import com.keypoint.core.ProfileController;
import com.keypoint.core.corehandler.Counter;
import com.rensatia.android.dextr.R;

import com.rensatia.android.dextrlite.keyboards.KeyboardHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Calls the listener directly instead of clicking a list row, so the preference must have an
     * OnPreferenceClickListener; without one this throws a NullPointerException.
     */
    public static void click(Preference preference) {
        preference.getOnPreferenceClickListener().onPreferenceClick(preference);
    }

    /** Picks a radio button of the dialog that the last click opened and confirms it. */
    public static void choose(int button) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(button).performClick();
        // Both dialogs tested with choose carry the usageTrackOn and usageTrackOff radio buttons
        // and a bt_usageTracking button that confirms the choice.
        dialog.findViewById(R.id.bt_usageTracking).performClick();
        // Confirming must dismiss the dialog; a choice that leaves it open fails the test here.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void suggestionBarAndPrivateModeDialogsChangeTheirPreferences() {
        DexterIMESettings settings = Robolectric.buildActivity(DexterIMESettings.class).setup().get();
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(settings);
        SwitchPreference errorCorrection = (SwitchPreference) settings.findPreference("key_pref_error_correction");
        // Error correction starts enabled, so the later assertFalse shows that switching the
        // suggestion bar off is what disabled it.
        assertTrue(errorCorrection.isEnabled());

        click(settings.findPreference("key_pref_suggestion_bar"));
        choose(R.id.usageTrackOff);
        // The choice is stored as the string resource value, not as a boolean, so it is read with
        // getString.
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
        // PreferenceFragment binds its preferences through a posted message, so the looper is
        // idled first; otherwise the list could still be empty when searched.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) keyPad.getFragmentManager().findFragmentById(android.R.id.content).getView()
                .findViewById(android.R.id.list);
        // The keyboard-settings row is found by its type rather than by key; every matching row is
        // clicked, so if there were several, the last one's dialog would be the one tested.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (list.getAdapter().getItem(i) instanceof KeyBoardSettingsPreference) {
                list.performItemClick(null, i, i);
            }
        }
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((SwitchCompat) dialog.findViewById(R.id.kbd_toggle)).setChecked(true);

        // Flipping kbd_toggle alone, with no confirm button, must store keyboard_type_2 and hide
        // the easysettings section at once.
        assertEquals(keyPad.getString(R.string.keyboard_type_2),
                PreferenceManager.getDefaultSharedPreferences(keyPad).getString("key_pref_keyboard_type", null));
        assertEquals(View.GONE, dialog.findViewById(R.id.easysettings).getVisibility());
    }

    /** Taps the preference's row in the screen's list, as the user does. */
    private static void tap(PreferenceActivity screen, String key) {
        // Idling before the search lets the activity bind its list, and idling after lets the
        // dialog or preference write triggered by the click run.
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = screen.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are matched by identity with findPreference, so an unknown key clicks nothing,
            // and the failure only shows at the next dialog or preference read.
            if (list.getAdapter().getItem(i) == screen.findPreference(key)) {
                list.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Reads the suggestions straight from ProfileController's handler, in its order, so the list
     * assertions also check ranking.
     */
    private static List<String> coreSuggestions() {
        List<String> words = new ArrayList<String>();
        for (Counter suggestion : ProfileController.getHandler().getSuggestions()) {
            words.add(suggestion.getName());
        }
        return words;
    }

    @Test
    public void aDictionaryUntickedInInstalledAddOnListStopsSuggestingUntilTickedAgain() throws Exception {
        KeyboardHost host = new KeyboardHost(RuntimeEnvironment.getApplication());
        // Installing the English and French dictionaries first gives InstalledAddOnList an
        // en_check row to untick and the core two languages to suggest from.
        host.install("en", "fr");
        host.startFor(InputType.TYPE_CLASS_TEXT);
        InstalledAddOnList list = Robolectric.buildActivity(InstalledAddOnList.class).setup().get();
        tap(list, "en_check");
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Defaulting to true makes a missing key fail, so only a stored false passes.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(host.app).getBoolean("en_check", true));
        host.type("mar");
        // With English off, "mar" yields only the two French words.
        assertEquals(List.of("mardi", "march\u00e9"), coreSuggestions());

        // The keyboard and its core started again keep English off.
        ProfileController.getHandler().release();
        host.finish();
        host.startFor(InputType.TYPE_CLASS_TEXT);
        host.type("mar");
        assertEquals(List.of("mardi", "march\u00e9"), coreSuggestions());

        // A new activity is built to tick English back on. Tapping the row alone is enough here;
        // no dialog is confirmed on the way back.
        list = Robolectric.buildActivity(InstalledAddOnList.class).setup().get();
        tap(list, "en_check");
        // The leading space ends the earlier "mar" so that a new word starts. The English words
        // now come before the French ones: market, marvel, marmalade, then mardi and marché.
        host.type(" mar");
        assertEquals(List.of("market", "marvel", "marmalade", "mardi", "march\u00e9"), coreSuggestions());
        host.finish();
    }

    /** Picks the entry of the list dialog that the last tap opened. */
    private static void pick(String entry) {
        ListView entries = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        for (int i = 0; i < entries.getAdapter().getCount(); i++) {
            // Entries are compared through toString, so the expected entry must match the label
            // the dialog lists.
            if (entry.equals(entries.getAdapter().getItem(i).toString())) {
                entries.performItemClick(null, i, i);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void qwertyFromTheTypeListAndBackThroughTheSwitchKeepsTheAbcLayout() throws Exception {
        KeyboardHost host = new KeyboardHost(RuntimeEnvironment.getApplication());
        host.install();
        DexterIMESettings settings = Robolectric.buildActivity(DexterIMESettings.class).setup().get();
        tap(settings, "key_pref_keyboard_lay");
        // The layout is picked before the keyboard type switches to keyboard_type_2, so the later
        // switch-back tests that the earlier layout choice survived.
        pick(settings.getString(R.string.keyboard_layout_1));
        tap(settings, "key_pref_keyboard_type");
        pick(settings.getString(R.string.keyboard_type_2));
        host.startFor(InputType.TYPE_CLASS_TEXT);
        // letters gives the keys in on-screen order, so QWERTY row order here shows the
        // keyboard_type_2 choice took effect.
        assertEquals("qwertyuiopasdfghjklzxcvbnm", host.letters());
        host.finish();

        tap(settings, "key_pref_keyboard_settings");
        ((SwitchCompat) ShadowDialog.getLatestDialog().findViewById(R.id.kbd_toggle)).setChecked(false);
        // Turning the toggle off must leave the easy-layout switch checked, reflecting the layout
        // picked before the QWERTY detour, without it being picked again.
        assertTrue(((SwitchCompat) ShadowDialog.getLatestDialog().findViewById(R.id.easylayout_switch)).isChecked());
        host.startFor(InputType.TYPE_CLASS_TEXT);
        assertEquals("abcdefghijklmnopqrstuvwxyz", host.letters());
        // Typing on the restored layout must commit exactly the letters typed.
        host.type("hello");
        assertEquals("hello", host.text());
        host.finish();
    }

    @Test
    public void primaryLanguageOpensTheChooserOfTheInstalledDictionaries() throws Exception {
        // Installing dictionaries before building the settings screen is what fills the language
        // chooser.
        new KeyboardHost(RuntimeEnvironment.getApplication()).install("en", "fr");
        DexterIMESettings settings = Robolectric.buildActivity(DexterIMESettings.class).setup().get();
        tap(settings, "key_pref_primary_language");

        ListView languages = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.language_selection_list_view);
        // The chooser lists exactly the two installed dictionaries by display name, English before
        // French.
        assertEquals(2, languages.getAdapter().getCount());
        assertEquals("English", languages.getAdapter().getItem(0));
        assertEquals("French", languages.getAdapter().getItem(1));
        languages.performItemClick(null, 1, 1);
        // The preference stores the language code "fr", not the display name that was clicked.
        assertEquals("fr", PreferenceManager.getDefaultSharedPreferences(settings).getString("key_pref_primary_language", null));
    }
}
