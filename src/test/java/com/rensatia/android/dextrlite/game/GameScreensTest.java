/*
 * Opens the game's activities one at a time under Robolectric and checks where their buttons lead.
 * It covers the landing page's settings dialog and play button, level choice, the locked stats row
 * and the help list. It also covers a medal share to Twitter that streams a content URI and counts
 * the share in the score table, and the sign-in failure dialogs of the share and leaderboard
 * screens. Delayed main-thread work runs only when a test idles the main looper.
 */
package com.rensatia.android.dextrlite.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.DextrApplication;
import com.rensatia.android.dextrlite.game.activity.ChooseLevelActivity;
import com.rensatia.android.dextrlite.game.activity.GameScreenActivity;
import com.rensatia.android.dextrlite.game.activity.HelpActivity;
import com.rensatia.android.dextrlite.game.activity.LandingPageActivity;
import com.rensatia.android.dextrlite.game.activity.LeaderboardAchivementActivity;
import com.rensatia.android.dextrlite.game.activity.MyStatActivity;
import com.rensatia.android.dextrlite.game.activity.ShareActivity;
import com.rensatia.android.dextrlite.game.database.ScoreDatabaseHelper;
import com.rensatia.android.dextrlite.install.activity.HomeScreenStepActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class GameScreensTest {

    /**
     * Advances the main looper's clock by the given milliseconds and runs each task that falls due
     * in that span.
     */
    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void landingPageLeadsToSetupWhileTheKeyboardIsNotEnabled() {
        ActivityController<LandingPageActivity> controller = Robolectric.buildActivity(LandingPageActivity.class).setup();
        LandingPageActivity landing = controller.get();
        // Gives the landing page 300 ms of main-looper time before its latest dialog is looked up.
        idle(300);

        // Nothing in this test enables the keyboard, so the dialog's settings button is expected
        // to open the install step screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.bt_dialog_go_to_settings).performClick();
        assertEquals(HomeScreenStepActivity.class.getName(),
                shadowOf(landing).getNextStartedActivity().getComponent().getClassName());

        // The settings activity was taken off the queue above, so the next one read is the one the
        // play button starts.
        landing.findViewById(R.id.play_game).performClick();
        assertEquals(ChooseLevelActivity.class.getName(),
                shadowOf(landing).getNextStartedActivity().getComponent().getClassName());
        // left as the system leaves it, so that its polling timer stops
        controller.pause().stop().destroy();
    }

    @Test
    public void chosenLevelStartsTheGameOnIt() {
        ChooseLevelActivity choose = Robolectric.buildActivity(ChooseLevelActivity.class).setup().get();
        // Level C is expected to pass LEVEL_ID 3, and 0 is only the default for a missing extra.
        // The choosing screen also finishes itself.
        choose.findViewById(R.id.level_c_layout).performClick();

        Intent game = shadowOf(choose).getNextStartedActivity();
        assertEquals(GameScreenActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(3, game.getIntExtra("LEVEL_ID", 0));
        assertTrue(choose.isFinishing());
    }

    @Test
    public void statsAreLockedUntilAGameIsPlayed() {
        MyStatActivity stats = Robolectric.buildActivity(MyStatActivity.class).setup().get();
        // One second of main-looper time lets the stats screen fill its list before row 0 is
        // built.
        idle(1000);
        ListView list = stats.findViewById(R.id.stats_list_view);
        // Row 0 is built through the adapter, so no layout pass is needed. With no game stored,
        // the play prompt shows and the share button is gone.
        View row = list.getAdapter().getView(0, null, list);
        assertEquals(View.VISIBLE, row.findViewById(R.id.ll_stats_play_game).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.ib_stats_share_button).getVisibility());

        row.findViewById(R.id.ib_stats_play_icon).performClick();
        assertEquals(ChooseLevelActivity.class.getName(),
                shadowOf(stats).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void helpListsItsQuestions() {
        HelpActivity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        ListView list = help.findViewById(R.id.lv_help);
        assertEquals(5, list.getAdapter().getCount());
    }

    @Test
    public void medalIsSharedOnTwitterThroughTheFileProvider() {
        Application app = RuntimeEnvironment.getApplication();
        // A level-1 score row is inserted first. Its id goes in the "Share Count" extra, which
        // ties the share to that row.
        SQLiteDatabase db = new ScoreDatabaseHelper(app).getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put("gamelevel", 1);
        long id = db.insert("gamescoretable", null, values);

        Intent intent = new Intent(app, ShareActivity.class)
                .putExtra("LEVEL_ID", 1)
                .putExtra("Share Count", id)
                .putExtra("Share result", "medal")
                .putExtra("Share text", "I won Platinum")
                .putExtra("Share Points", 20)
                .putExtra("Share Image Resource", R.mipmap.medal_my_speed_platinum_empty);
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, intent).setup().get();
        // Opens the share for the Twitter app directly rather than through a chooser.
        share.findViewById(R.id.rl_share_twitter).performClick();

        Intent sent = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        assertEquals("com.twitter.android", sent.getPackage());
        assertEquals("I won Platinum", sent.getStringExtra(Intent.EXTRA_TEXT));
        // The image is streamed as a content URI whose authority is the app's package name.
        Uri image = sent.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", image.getScheme());
        assertEquals("com.rensatia.android.dextr", image.getAuthority());

        // Reads back the inserted row, whose Twitter share count must be 1 after the one tap.
        Cursor cursor = db.query("gamescoretable", new String[]{"twittersharecount"}, "_id = ?",
                new String[]{String.valueOf(id)}, null, null, null);
        assertTrue(cursor.moveToFirst());
        assertEquals(1, cursor.getInt(0));
        cursor.close();
    }

    @Test
    public void leaderboardsNeedAPlayGamesSignIn() {
        // the share screen signs in to Play Games when it starts; there is no sign-in service here
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, ShareActivity.class).putExtra("LEVEL_ID", 1)
                .putExtra("Share result", "graph").putExtra("Share text", "My stats");
        // Building the activity is enough to start the sign-in attempt, and idling the looper lets
        // the failure dialog appear.
        Robolectric.buildActivity(ShareActivity.class, intent).setup();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(app.getString(R.string.signin_other_error),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The failed sign-in leaves no API client on the application.
        assertNull(DextrApplication.getGoogleApiClient());

        LeaderboardAchivementActivity leaderboard = Robolectric.buildActivity(LeaderboardAchivementActivity.class).setup().get();
        // The leaderboard screen's own sign-in failure dialog is the latest one shown once setup
        // ends.
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.sign_in_failed),
                shadowOf(dialog).getMessage().toString());

        // Tapping the neutral button, then idling, must leave the leaderboard screen finishing.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(leaderboard.isFinishing());
    }
}
