/*
 * Drives the keyboard's candidate bar through a KeyboardHost started on a plain text field and
 * checks what a user sees and where taps lead. After typing, the afternoon greeting gives way to
 * suggestions, and without a dictionary the status text opens the add-on tab. The expand button
 * must fit inside the display width, and a scheduled prompt must open the landing page. Each test
 * starts the host itself. After each test, stop() finishes the host and restores the default time
 * zone saved when the test object was built.
 */
package com.rensatia.android.dextrlite.candidate;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.text.InputType;
import android.view.View;
import android.widget.TextView;

import com.keypoint.core.corehandler.Counter;
import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.ad.AdManager;
import com.rensatia.android.dextrlite.ad.AdScheduleTest;
import com.rensatia.android.dextrlite.game.activity.LandingPageActivity;
import com.rensatia.android.dextrlite.keyboards.KeyboardHost;
import com.rensatia.android.dextrlite.settings.AddOnTabActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.List;
import java.util.TimeZone;

/**
 * The candidate bar as a new user meets it in a plain text field: its status texts, its buttons
 * and its prompts.
 */
@RunWith(RobolectricTestRunner.class)
public class CandidateBarTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private final KeyboardHost host = new KeyboardHost(app);
    /**
     * Read when the test object is built, before any test sets a local time, so stop() can put it
     * back.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void stop() {
        host.finish();
        TimeZone.setDefault(zone);
    }

    /**
     * Looks the id up in the host's current input view, so each test calls it only after startFor.
     */
    private View bar(int id) {
        return host.inputView().findViewById(id);
    }

    @Test
    public void aGreetingGivesWayToTheSuggestionsOnceTheUserTypes() throws Exception {
        // One in the afternoon, so the greeting expected below is the afternoon one.
        AdScheduleTest.setLocalTime(13);
        host.startFor(InputType.TYPE_CLASS_TEXT);
        TextView status = (TextView) bar(R.id.status_text);
        assertEquals(app.getString(R.string.greeting_good_afternoon), status.getText().toString());
        assertEquals(View.VISIBLE, status.getVisibility());

        host.type("win");

        DextrCandidateView candidates = host.candidateView();
        // Typing hides the status text and shows the candidate list in its place.
        assertEquals(View.GONE, status.getVisibility());
        assertEquals(View.VISIBLE, candidates.getVisibility());
        List<String> words = new ArrayList<String>();
        // Collects each Counter's name, so a failed assertion prints every word offered for "win".
        for (Counter suggestion : candidates.suggestions) {
            words.add(suggestion.getName());
        }
        assertTrue(words.toString(), words.contains("window") && words.contains("winter") && words.contains("wind"));
    }

    @Test
    public void withoutADictionaryATapOnTheBarOpensTheDownloadTab() throws Exception {
        // Unlike the other tests, this one calls install() before startFor, and the status text it
        // then expects is the dictionary request.
        host.install();
        host.startFor(InputType.TYPE_CLASS_TEXT);
        TextView status = (TextView) bar(R.id.status_text);
        assertEquals(app.getString(R.string.text_show_request_dictionary), status.getText().toString());
        // Cleared so that the activity read after the click can only be one that the click
        // started.
        shadowOf(app).clearNextStartedActivities();

        status.performClick();

        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(AddOnTabActivity.class.getName(), started.getComponent().getClassName());
        // Tab 1 is expected; 0 is only getIntExtra's default, so a missing extra fails here.
        assertEquals(1, started.getIntExtra("tab_id", 0));
    }

    @Test
    public void theExpandButtonIsOnTheScreen() throws Exception {
        host.startFor(InputType.TYPE_CLASS_TEXT);
        host.type("win");
        // A nonzero candidate width shows that layout has run, so the expand button's screen
        // position is a measured one.
        assertTrue(host.candidateView().getWidth() > 0);
        View expand = bar(R.id.candidate_right);
        int[] location = new int[2];
        expand.getLocationOnScreen(location);

        assertEquals(View.VISIBLE, expand.getVisibility());
        assertTrue(expand.getWidth() > 0);
        // The right edge, left x plus width, may not pass the display's pixel width; on failure
        // the message shows both numbers.
        assertTrue(location[0] + " + " + expand.getWidth(),
                location[0] + expand.getWidth() <= app.getResources().getDisplayMetrics().widthPixels);
    }

    @Test
    public void aScheduledPromptsTapOpensItsScreen() throws Exception {
        // A new process: no ad from an earlier run is pending, and the day's rules are all there.
        ReflectionHelpers.setStaticField(AdManager.class, "instance", null);
        // From 13:00 to 13:29 the schedule's first rule, every day, is the game's prompt.
        AdScheduleTest.setLocalTime(13);
        host.startFor(InputType.TYPE_CLASS_TEXT);
        // The user comes back to the field, which asks for the slot's ad.
        host.ime.onStartInputView(host.info, true);
        // Lets queued work run before the prompt's visibility is checked.
        host.idle();
        TextView prompt = (TextView) bar(R.id.keyword_prompt);
        assertEquals(View.VISIBLE, prompt.getVisibility());
        // The expected text is the first entry of the game_prompts array.
        assertEquals(app.getResources().getStringArray(R.array.game_prompts)[0], prompt.getText().toString());
        shadowOf(app).clearNextStartedActivities();

        prompt.performClick();

        assertEquals(LandingPageActivity.class.getName(),
                shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
