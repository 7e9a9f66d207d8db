package com.rensatia.android.dextrlite.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Looper;
import android.provider.Settings;
import android.text.Layout;
import android.view.View;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.game.activity.CongratulationsActivity;
import com.rensatia.android.dextrlite.game.activity.GameScreenActivity;
import com.rensatia.android.dextrlite.game.activity.MedalActivity;
import com.rensatia.android.dextrlite.game.activity.MyStatActivity;
import com.rensatia.android.dextrlite.game.activity.ShareActivity;
import com.rensatia.android.dextrlite.game.database.ScoreDatabaseHelper;
import com.rensatia.android.dextrlite.game.model.EntrySeries;
import com.rensatia.android.dextrlite.game.model.MedalItem;
import com.rensatia.android.dextrlite.keyboards.KeyboardHost;
import com.google.android.gms.common.internal.MetadataValueReader;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class TypingGameTest {
    private static final String IME_ID = "com.rensatia.android.dextr/com.rensatia.android.dextrlite.keyboards.DextrIME";

    private Application app;
    /** Wall-clock seconds from "I am ready" to the finishing keystroke of the last game. */
    private double typingSeconds;
    /** The keyboard that types into the game when set; otherwise the text is put in key by key. */
    private KeyboardHost keyboard;
    private final List<ActivityController<GameScreenActivity>> games = new ArrayList<>();

    @Before
    public void enableKeyboard() {
        // Facebook's event queue may ask Play services' availability between two tests, while no
        // package is installed, and Play services keeps that reading of the manifest: read it anew.
        MetadataValueReader.resetForTesting();
        app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, IME_ID);
        shadowOf((InputMethodManager) app.getSystemService(Application.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.singletonList(new InputMethodInfo(
                        "com.rensatia.android.dextr", "com.rensatia.android.dextrlite.keyboards.DextrIME", "Dextr", null)));
    }

    /**
     * Leaves the game screens that the test opened, as the system does. Until a game pauses, its
     * input check runs on its own timer and would open the settings popup in a later test.
     */
    @After
    public void leaveGames() {
        for (ActivityController<GameScreenActivity> game : games) {
            game.pause().stop().destroy();
        }
    }

    private GameScreenActivity startGame(int level) {
        ActivityController<GameScreenActivity> game = Robolectric.buildActivity(GameScreenActivity.class,
                new Intent(app, GameScreenActivity.class).putExtra("LEVEL_ID", level));
        games.add(game);
        return game.setup().get();
    }

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /**
     * Plays one game on the level through GameScreenActivity: "I am ready", the countdown, then
     * the text typed one key at a time, with one pause and resume after the first key if asked.
     * Returns the intent that opens the congratulations screen.
     */
    private Intent play(int level, String typed, boolean pause) throws Exception {
        GameScreenActivity game = startGame(level);
        if (keyboard != null) {
            keyboard.startOn((EditText) game.findViewById(R.id.user_edit_text));
        }
        game.findViewById(R.id.i_am_ready_button).performClick();
        long start = System.nanoTime();
        idle(3000);
        type(game, typed.substring(0, 1));
        if (pause) {
            game.findViewById(R.id.pause_button).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_pause_yes).performClick();
            idle(100);
        }
        type(game, typed.substring(1));
        typingSeconds = (System.nanoTime() - start) / 1e9;
        for (int i = 0; i < 400 && shadowOf(game).peekNextStartedActivity() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        Intent next = shadowOf(game).getNextStartedActivity();
        assertNotNull("the finished game opens the next screen", next);
        assertEquals(CongratulationsActivity.class.getName(), next.getComponent().getClassName());
        return next;
    }

    /** Types the text into the running game one key at a time. */
    private void type(GameScreenActivity game, String typed) {
        EditText input = game.findViewById(R.id.user_edit_text);
        Looper backend = null;
        for (Looper looper : ShadowLooper.getAllLoopers()) {
            if (looper.getThread().getName().equals("backend")) {
                backend = looper;
            }
        }
        for (int i = 0; i < typed.length(); i++) {
            if (keyboard != null) {
                keyboard.type(typed.substring(i, i + 1));
            } else {
                input.append(typed.substring(i, i + 1));
            }
            // a typist's next key comes after the screen has shown the last one
            shadowOf(backend).idle();
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private ContentValues row(long id) {
        SQLiteDatabase db = new ScoreDatabaseHelper(app).getReadableDatabase();
        Cursor cursor = db.query("gamescoretable", null, "_id = ?", new String[]{String.valueOf(id)}, null, null, null);
        assertTrue(cursor.moveToFirst());
        ContentValues values = new ContentValues();
        android.database.DatabaseUtils.cursorRowToContentValues(cursor, values);
        cursor.close();
        db.close();
        return values;
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void levelPlayedToCompletionIsStoredAndShown() throws Exception {
        String target = app.getString(R.string.to_type_text);
        Intent next = play(1, target, false);
        long id = next.getLongExtra("COUNT", -1);
        ContentValues saved = row(id);

        float time = saved.getAsFloat("time");
        // typed without errors well within the level's fastest tiers: 30 s and 220 characters a minute
        assertTrue("time " + time + " typing " + typingSeconds, time > 0 && time <= typingSeconds && time < 20);
        int speed = Math.round(target.length() * 60 / time);
        assertEquals(speed, (int) saved.getAsInteger("speed"));
        assertEquals(100f, saved.getAsFloat("accuracy"), 0.001f);
        assertEquals(0, (int) saved.getAsInteger("total_typos"));
        // a first game on level 1 wins each Platinum medal with 20 points, and the Welcoming Party with 5
        for (String medal : new String[]{"time", "speed", "accuracy"}) {
            assertEquals(medal, "Platinum", saved.getAsString(medal + "medal"));
            assertEquals(medal, 20, (int) saved.getAsInteger(medal + "points"));
        }
        assertEquals("Welcoming Party", saved.getAsString("bonusmedal"));
        int complexity = (int) Math.pow(target.length() / time, 1.7);
        assertEquals(complexity + 20 + 20 + 20 + 5, (int) saved.getAsInteger("totalpoints"));

        CongratulationsActivity congratulations = Robolectric.buildActivity(CongratulationsActivity.class, next).setup().get();
        idle(100);
        View root = congratulations.getWindow().getDecorView();
        assertEquals(String.format(Locale.getDefault(), "%.2f", time), text(root, R.id.timer_text_view));
        assertEquals(String.valueOf(saved.getAsInteger("speed")), text(root, R.id.cpm_text_view));
        assertEquals("100.0", text(root, R.id.accuracy_text_view));
        assertEquals(String.valueOf(saved.getAsInteger("totalpoints")), text(root, R.id.tv_total_points));
        assertEquals(View.VISIBLE, root.findViewById(R.id.accuracy_medal_container).getVisibility());
        assertEquals("20", text(root, R.id.tv_congratulations_medal_accuracy_points));
        assertEquals("5", text(root, R.id.tv_bonus_medal_points));
        // no Play Games sign-in here, so the leaderboard button stays hidden
        assertEquals(View.GONE, root.findViewById(R.id.bt_leaderboard_achivement).getVisibility());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void progressLineDrawsTheWordBeingTyped() {
        String target = app.getString(R.string.to_type_text);
        GameScreenActivity game = startGame(1);
        game.findViewById(R.id.i_am_ready_button).performClick();
        idle(3000);
        // "them", near the end of the target, is half typed
        type(game, target.substring(0, target.indexOf("them") + 2));
        idle(100);

        TextView line = game.findViewById(R.id.highlight_text_view);
        Layout layout = line.getLayout();
        String drawn = layout.getText().toString();
        int at = drawn.indexOf("them");
        assertTrue(drawn, at >= 0);
        // the line is scrolled so that the word lies within its width
        float x = layout.getPrimaryHorizontal(at) - line.getScrollX();
        assertTrue("word at " + x, x >= 0 && x < line.getWidth());
    }

    @Test
    public void secondGameOnTheLevelCountsTowardTheBonusMedal() throws Exception {
        String target = app.getString(R.string.to_type_text);
        ContentValues first = row(play(1, target, false).getLongExtra("COUNT", -1));
        ContentValues second = row(play(1, target, false).getLongExtra("COUNT", -1));

        assertEquals("Welcoming Party", first.getAsString("bonusmedal"));
        // the second game is game number 2 on the level: no bonus title, and the accuracy medal
        // already won is not given again
        assertNull(second.getAsString("bonusmedal"));
        assertNull(second.getAsString("accuracymedal"));
        assertEquals(0, (int) second.getAsInteger("accuracypoints"));

        // seven stored games and one more played make the tenth, the Comeback Kid
        SQLiteDatabase db = new ScoreDatabaseHelper(app).getWritableDatabase();
        for (int i = 0; i < 7; i++) {
            ContentValues values = new ContentValues();
            values.put("gamelevel", 1);
            values.put("languagename", Locale.getDefault().getDisplayLanguage());
            db.insert("gamescoretable", null, values);
        }
        ContentValues tenth = row(play(1, target, false).getLongExtra("COUNT", -1));
        assertEquals("Comeback Kid", tenth.getAsString("bonusmedal"));
        assertEquals(10, (int) tenth.getAsInteger("bonuspoints"));
    }

    @Test
    public void medalsAndStatsScreensListWhatTheRowsEarned() throws Exception {
        String target = app.getString(R.string.to_type_text);
        ContentValues saved = row(play(1, target, false).getLongExtra("COUNT", -1));

        MedalActivity medals = Robolectric.buildActivity(MedalActivity.class).setup().get();
        idle(1000);
        ListView medalList = medals.findViewById(R.id.medals_list_view_duplicate);
        // time, accuracy, speed and tenacity, then the six bonus medals
        assertEquals(10, medalList.getAdapter().getCount());
        MedalItem accuracy = (MedalItem) medalList.getAdapter().getItem(1);
        assertEquals("Platinum", accuracy.getListviewMedal());
        assertEquals(100f, accuracy.getRating(), 0.001f);
        assertTrue(accuracy.isUnlocked());
        MedalItem welcome = (MedalItem) medalList.getAdapter().getItem(4);
        assertTrue(welcome.isUnlocked());
        MedalItem comeback = (MedalItem) medalList.getAdapter().getItem(5);
        assertFalse(comeback.isUnlocked());

        MyStatActivity stats = Robolectric.buildActivity(MyStatActivity.class).setup().get();
        idle(1000);
        ListView statList = stats.findViewById(R.id.stats_list_view);
        assertEquals(3, statList.getAdapter().getCount());
        EntrySeries speed = (EntrySeries) statList.getAdapter().getItem(1);
        // the origin and the one game played
        assertEquals(2, speed.getEntries().size());
        assertEquals((float) saved.getAsInteger("speed"), speed.getEntries().get(1).getY(), 0.001f);
        assertEquals(String.valueOf(saved.getAsInteger("totalpoints")), text(stats.getWindow().getDecorView(), R.id.tv_total_points));
        View speedRow = statList.getAdapter().getView(1, null, statList);
        assertEquals(app.getString(R.string.my_fastest_speed, saved.getAsInteger("speed")),
                text(speedRow, R.id.tv_stats_my_best_label));

        // a chart row is shared as a picture of itself
        statList.getChildAt(0).findViewById(R.id.ib_stats_share_button).performClick();
        Intent share = shadowOf(stats).getNextStartedActivity();
        assertEquals(ShareActivity.class.getName(), share.getComponent().getClassName());
        assertEquals("graph", share.getStringExtra("Share result"));
        assertTrue(((File) share.getSerializableExtra("BITMAP")).length() > 0);
    }

    @Test
    public void aSlipToAKeyBesideTheRightOneOnTheGamesKeyboardIsNoTypo() throws Exception {
        // a new user, who enables the keyboard in the install wizard
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, null);
        shadowOf((InputMethodManager) app.getSystemService(Application.INPUT_METHOD_SERVICE))
                .setEnabledInputMethodInfoList(Collections.emptyList());
        keyboard = new KeyboardHost(app);
        keyboard.install();
        // the wizard's screens are done with
        shadowOf(app).clearNextStartedActivities();
        String target = app.getString(R.string.to_type_text);
        // On the ABC keyboard, n is beside o, so "knnw" counts as "know"; z is far from e, so
        // "eyzs" stays a typo and costs a second.
        ContentValues saved = row(play(1, target.replace("know", "knnw").replace("eyes", "eyzs"), false)
                .getLongExtra("COUNT", -1));
        keyboard.finish();
        assertEquals(1, (int) saved.getAsInteger("total_typos"));
        assertEquals(1, (int) saved.getAsInteger("total_typos") - saved.getAsInteger("corrected_typos"));
        assertEquals((target.length() - 1) * 100f / target.length(), saved.getAsFloat("accuracy"), 0.001f);
        assertEquals(saved.getAsFloat("original_time") + 1, saved.getAsFloat("time"), 0.001f);
    }

    @Test
    public void pauseAddsItsPenaltyOnce() throws Exception {
        String target = app.getString(R.string.to_type_text);
        ContentValues saved = row(play(1, target, true).getLongExtra("COUNT", -1));
        float time = saved.getAsFloat("time");
        // one second for the pause on top of the typing itself, and not a second one
        assertTrue("time " + time + " typing " + typingSeconds, time >= 1f && time < typingSeconds + 1.5);
        assertEquals(saved.getAsFloat("original_time"), time, 0.001f);
    }
}
