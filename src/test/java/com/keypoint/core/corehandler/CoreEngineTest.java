/*
 * Checks the prediction engine end to end. Each test starts with an English word list installed
 * and the engine bound, types characters one by one, and compares the suggestion names with the
 * expected words. bindEngine registers the ready listener before letting the main looper run, so
 * the engine the listener receives can be compared with the one ProfileController hands out.
 * release undoes that static setup so tests do not share an engine or profile.
 */
package com.keypoint.core.corehandler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.keypoint.core.ProfileController;

import com.rensatia.android.dextrlite.keyboards.KeyboardHost;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/**
 * The prediction core as the keyboard reaches it: HandlerProvider binds CoreService, whose engine
 * runs on the kptframeworkv2 stand-in with the word list that the install wizard downloaded.
 */
@RunWith(RobolectricTestRunner.class)
public class CoreEngineTest {
    private Application app;
    private CoreEngine engine;
    private CoreEngine readyEngine;

    @Before
    public void bindEngine() throws Exception {
        app = RuntimeEnvironment.getApplication();
        // Installs the English word list that every test below draws its suggestions from.
        new KeyboardHost(app).install("en");
        ProfileController.loadProvider(app);
        ProfileController.setSuggestion(new HandlerProvider.SuggestionListener() {
            @Override
            public void onCoreReady(CoreEngine core) {
                readyEngine = core;
                ProfileController.initialize(app);
            }
        });
        // Runs the tasks queued on the main looper, which is where the service binding completes;
        // without it readyEngine stays null.
        shadowOf(Looper.getMainLooper()).idle();
        engine = ProfileController.getHandler();
    }

    @After
    public void release() {
        engine.release();
        ProfileController.shutdown();
        // ProfileController is reached through static calls, so its state is cleared here to keep
        // tests apart.
        ProfileController.reset();
    }

    private void type(String text) {
        for (char c : text.toCharArray()) {
            engine.sendChar(c, false, false, false);
        }
    }

    private List<String> suggestionTexts() {
        List<String> texts = new ArrayList<String>();
        for (Counter suggestion : engine.getSuggestions()) {
            texts.add(suggestion.getName());
        }
        return texts;
    }

    @Test
    public void theEngineReachesTheListenerThroughTheBoundService() {
        assertNotNull(readyEngine);
        assertSame(readyEngine, engine);
        assertEquals(1, engine.getInstalledDictionaries().length);
    }

    @Test
    public void typedLettersGetTheWordsOfTheWordListThatBeginWithThem() {
        assertTrue(engine.isInputEmpty());
        type("say hel");
        // Only the word being typed, "hel", counts; the space already ended "say".
        assertEquals(List.of("hello", "help", "helmet"), suggestionTexts());

        engine.setMaxSuggestions(2);
        engine.setSuggestionCase(ProfileController.SuggestionCase.KPT_SUGG_HONOUR_USER_CAPS);
        engine.recordDeletion(true, 3);
        type("HeL");
        // With typed capitals honoured, each suggestion keeps the user's "HeL" prefix, and the
        // limit of two drops "helmet".
        assertEquals(List.of("HeLlo", "HeLp"), suggestionTexts());

        type(" ");
        // A space ends the word, leaving no current word and so no suggestions.
        assertEquals(List.of(), suggestionTexts());

        engine.setErrorCorrection(true);
        type("teh");
        List<Counter> corrections = engine.getSuggestions();
        assertEquals("the", corrections.get(0).getName());
        assertEquals(10, corrections.get(0).getCount());
    }

    @Test
    public void pickingASuggestionReplacesTheCurrentWord() {
        type("say helo");
        // Position 7 lies inside "helo" (characters 4 to 7 of "say helo"), so that is the current
        // word.
        engine.setCursor(7);
        assertEquals("helo", engine.getCurrentWord());
        List<Counter> suggestions = engine.getSuggestions();
        Counter help = suggestions.get(1);
        assertEquals("help", help.getName());

        Record record = engine.findRecord(help.getName(), help.getId(), true);
        assertEquals(3, record.getId());
        assertEquals(1, record.getCount());
        // The record's value carries a trailing space, and afterwards the word at position 4 reads
        // "help", so the pick has replaced "helo".
        assertEquals("help ", record.getValue());
        engine.setCursor(4);
        assertEquals("help", engine.getCurrentWord());

        engine.replaceRange(0, 2, "I");
        assertEquals("I", engine.getCurrentWord());
    }

    @Test
    public void aPersonalWordIsListedSuggestedSavedAndRemoved() throws IOException {
        SuggestionHelper personalWords = new SuggestionHelper();
        personalWords.addWords(new String[] {"helium", "zebra"});
        assertArrayEquals(new String[] {"helium", "zebra"}, personalWords.getWords());
        type("hel");
        // The personal word is suggested ahead of the word-list words.
        assertEquals(List.of("helium", "hello", "help", "helmet"), suggestionTexts());

        personalWords.flush();
        File saved = new File(app.getFilesDir(), "Profile/Profile/personal.txt");
        // flush writes the personal words one per line to this file under the app's files
        // directory.
        assertEquals(List.of("helium", "zebra"), Files.readAllLines(saved.toPath(), StandardCharsets.UTF_8));

        personalWords.removeWord(new String[] {"helium"});
        assertArrayEquals(new String[] {"zebra"}, personalWords.getWords());
        personalWords.clearAll();
        assertArrayEquals(new String[0], personalWords.getWords());
        assertEquals(List.of("hello", "help", "helmet"), suggestionTexts());
    }
}
