/*
 * Exercises DextrIME through KeyboardHost, which taps keys by their first key code and reads back
 * the field's text. Before each test a fresh host starts for an auto-correcting text field whose
 * editor action is send. After each test the IME is finished and ProfileController shut down and
 * reset. What the core offered is read from the candidate bar's private suggestions list by
 * reflection. Settings are changed through the settings activity's dialogs and the host is then
 * restarted, so a new IME instance starts after the change.
 */
package com.rensatia.android.dextrlite.keyboards;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.text.InputType;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.GridView;

import com.keypoint.core.ProfileController;
import com.keypoint.core.corehandler.Counter;
import com.keypoint.core.corehandler.SuggestionHelper;
import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.candidate.DextrCandidateView;
import com.rensatia.android.dextrlite.emoji.adapter.SymbolEmojiAdapter;
import com.rensatia.android.dextrlite.emoji.recent.RecentEmoji;
import com.rensatia.android.dextrlite.emoji.recent.RecentEmojiStore;
import com.rensatia.android.dextrlite.settings.DexterIMESettings;
import com.rensatia.android.dextrlite.settings.SettingsTest;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * DextrIME as Android drives it for a plain text field: created, started on an EditText's
 * connection with its input view, and used through taps on its keyboard view.
 */
@RunWith(RobolectricTestRunner.class)
public class DextrIMETest {
    private KeyboardHost host;

    @Before
    public void start() throws Exception {
        host = new KeyboardHost(RuntimeEnvironment.getApplication());
        host.startFor(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_AUTO_CORRECT, EditorInfo.IME_ACTION_SEND);
    }

    @After
    public void stop() {
        host.finish();
    }

    @Test
    public void typingKeysCommitsTheWord() {
        host.type("hello");
        assertEquals("hello", host.text());
    }

    @Test
    public void shiftGivesACapital() {
        // Code -1 is the shift key. The expected "Hi" holds the keyboard to dropping shift after
        // one letter.
        host.tap(-1);
        host.type("hi");
        assertEquals("Hi", host.text());
    }

    @Test
    public void deleteRemovesTheLastCharacter() {
        host.type("hey");
        // Code -5 is the delete key.
        host.tap(-5);
        assertEquals("he", host.text());
    }

    @Test
    public void enterPerformsTheEditorAction() {
        final List<Integer> actions = new ArrayList<Integer>();
        host.editText.setOnEditorActionListener((view, actionId, event) -> actions.add(actionId));
        host.type("hi");
        // Code 10 taps the enter key; the listener must be called exactly once, with the send
        // action set in start().
        host.tap(10);
        assertEquals(1, actions.size());
        assertEquals(EditorInfo.IME_ACTION_SEND, (int) actions.get(0));
    }

    @Test
    public void symbolsAndNumbersKeysSwitchTheKeyboard() {
        // After -2 the layout must hold a '1' key and a key of code 21. Then -105 must bring back
        // the letters and -102 a layout holding '#' and a -106 key.
        host.tap(-2);
        assertTrue(host.hasKey('1') && host.hasKey(21));
        host.tap(-105);
        assertTrue(host.hasKey('a'));
        host.tap(-102);
        assertTrue(host.hasKey('#') && host.hasKey(-106));
    }

    @Test
    public void pickingACoreSuggestionReplacesTheWord() throws Exception {
        host.type("hel");
        DextrCandidateView bar = host.candidateView();
        List<String> shown = shownSuggestions();
        assertTrue(shown.toString(), shown.contains("hello") && shown.contains("help"));

        // An index one past the end is rejected with false and commits nothing; a valid index
        // returns true.
        assertFalse(bar.pickSuggestion(shown.size()));
        assertTrue(bar.pickSuggestion(shown.indexOf("help")));
        // Runs the posted commit before reading; "hel" is replaced by the picked word followed by
        // a space.
        host.idle();
        assertEquals("help ", host.text());
    }

    @Test
    public void spaceAfterAWordTheCoreDoesNotKnowKeepsTheWord() {
        // Space after an unknown word commits it as typed, with no correction.
        host.type("zq");
        host.tap(' ');
        assertEquals("zq ", host.text());
    }

    @Test
    public void emojiKeyShowsThePanelAndAPickedEmojiIsCommittedAndRecent() {
        // Code -200 opens the emoji panel; the loop keeps the last pager page whose adapter is a
        // SymbolEmojiAdapter.
        host.tap(-200);
        ViewPager pager = (ViewPager) host.inputView().findViewById(R.id.emojiKeyboard);
        GridView symbols = null;
        for (int i = 0; i < pager.getChildCount(); i++) {
            GridView page = (GridView) pager.getChildAt(i);
            if (page.getAdapter() instanceof SymbolEmojiAdapter) {
                symbols = page;
            }
        }
        // The adapter's first view is built and clicked directly. Its emoji and a space must reach
        // the field, and a new RecentEmojiStore opened on the app must list the emoji.
        View heart = symbols.getAdapter().getView(0, null, symbols);
        heart.performClick();

        assertEquals("\u2764 ", host.text());
        RecentEmojiStore store = new RecentEmojiStore(host.app);
        store.open();
        List<String> recent = new ArrayList<String>();
        for (RecentEmoji emoji : store.getEntries()) {
            recent.add(emoji.text);
        }
        assertTrue(recent.contains("\u2764"));
    }

    @Test
    public void finishedInputSessionSavesKeystrokeStatistics() {
        host.type("hello");
        // Ending the input view writes the session's counts; the five taps of "hello" give 5
        // keystrokes and 5 characters.
        host.ime.onFinishInputView(true);
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(host.app);
        assertEquals(5, prefs.getLong("key_statistics_keystrokes_last", 0));
        assertEquals(5, prefs.getLong("key_statistics_characters_last", 0));
    }

    /** Picks a choice of a setting's dialog in Settings, as the user does. */
    private static void chooseInSettings(String key, int choice) {
        // Builds a new settings activity on each call, so a setting can be changed between host
        // restarts.
        DexterIMESettings settings = Robolectric.buildActivity(DexterIMESettings.class).setup().get();
        SettingsTest.click(settings.findPreference(key));
        SettingsTest.choose(choice);
    }

    private List<String> shownSuggestions() throws Exception {
        List<String> shown = new ArrayList<String>();
        // Each Counter's name is the text the bar shows for it.
        for (Counter suggestion : suggestionsOf(host.candidateView())) {
            shown.add(suggestion.getName());
        }
        return shown;
    }

    @Test
    public void aPickedPlusWordIsLearnedAndKeptUnlessPrivateModeIsOn() throws Exception {
        // Turns the auto correction setting on and restarts the host so the next IME starts after
        // the change.
        chooseInSettings("key_pref_auto_correction", R.id.usageTrackOn);
        host.finish();
        host.startFor(InputType.TYPE_CLASS_TEXT);
        host.type("zork");
        // An unknown word is offered first with a "+" prefix; picking it commits it without the
        // plus and adds it to SuggestionHelper's words.
        assertEquals("+zork", shownSuggestions().get(0));
        host.candidateView().pickSuggestion(0);
        assertEquals("zork ", host.text());
        assertArrayEquals(new String[] {"zork"}, new SuggestionHelper().getWords());

        // The core saves it with the profile and, started again, suggests it in a new field.
        ProfileController.getHandler().release();
        host.finish();
        host.startFor(InputType.TYPE_CLASS_TEXT);
        host.type("zo");
        // After the release and a restart, "zo" brings "zork" as the only suggestion.
        assertEquals(List.of("zork"), shownSuggestions());

        // With private mode on, a picked "quux" is committed but not added, so the word list still
        // holds only "zork".
        chooseInSettings("key_pref_private_mode", R.id.usageTrackOn);
        host.finish();
        host.startFor(InputType.TYPE_CLASS_TEXT);
        host.type("quux");
        host.candidateView().pickSuggestion(0);
        assertEquals("quux ", host.text());
        assertArrayEquals(new String[] {"zork"}, new SuggestionHelper().getWords());
    }

    @SuppressWarnings("unchecked")
    private static List<Counter> suggestionsOf(DextrCandidateView bar) throws Exception {
        // Reads the bar's private "suggestions" field; getDeclaredField throws
        // NoSuchFieldException if it is renamed.
        Field field = DextrCandidateView.class.getDeclaredField("suggestions");
        field.setAccessible(true);
        return (List<Counter>) field.get(bar);
    }
}
