/*
 * Shows a level's medals in a list: it reads the score table for the chosen game level, works out
 * which tier the player holds in the time, accuracy, speed and tenacity categories, and then adds
 * six bonus medals. Control enters through onViewCreated, which binds the ListView and calls
 * loadMedals. loadMedals fills the shared medals list through the build methods, swaps in the
 * create...PlayMedal placeholders for categories with no tier, appends the bonus medals, and hands
 * the finished list to a MedalAdapter. The level comes from the fragment arguments written by
 * newInstance and read in onCreate. At level 1 the category queries and the bonus play-count query
 * also filter rows by the device's display language.
 */
package com.rensatia.android.dextrlite.game.medals;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.preferences.LevelPreferences;
import com.rensatia.android.dextrlite.game.activity.GameScreenActivity;
import com.rensatia.android.dextrlite.game.adapter.MedalAdapter;
import com.rensatia.android.dextrlite.game.database.GameScore;
import com.rensatia.android.dextrlite.game.database.ScoreDatabaseHelper;
import com.rensatia.android.dextrlite.game.medal.MedalUtils;
import com.rensatia.android.dextrlite.game.model.MedalItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Every loader method shares the per-instance state held here: the level, the list being filled,
 * and the database helper, which is opened lazily. The build and add methods therefore only work
 * after loadMedals has set up the list and the database.
 */
public class MedalsFragment extends Fragment {

    private static final String TAG = MedalsFragment.class.getSimpleName();
    /**
     * Assigned in onViewCreated just before loadMedals runs. loadMedals sets the adapter on it, so
     * it must already be non-null when the load starts.
     */
    ListView listView;
    /**
     * Replaced with a new list at the start of every loadMedals call. The four category entries
     * are added first and addBonusMedals appends the six bonus entries after them, which fixes the
     * order the adapter displays.
     */
    private List<MedalItem> medals;
    /**
     * Created the first time loadMedals needs it and kept for later calls, so reloading the view
     * reuses the same helper instead of building a new one.
     */
    private ScoreDatabaseHelper dbHelper;

    // The game level drives the scoring thresholds, medal types, medal names, and so on.  These parameters vary by
    // game level
    private int gameLevel = 1;
    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param level The game level being played
     * @return A new instance of fragment MedalsFragment.
     */
    public static MedalsFragment newInstance(int level) {
        // Stores the level under the "game_level" key, which onCreate reads back. Passing it
        // through fragment arguments means the framework restores it when it recreates the
        // fragment, which a plain field would not give.
        MedalsFragment fragment = new MedalsFragment();
        Bundle args = new Bundle();
        args.putInt("game_level", level);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * Finds the best accuracy tier the player holds at this level. It runs one query per tier, and
     * each query returns at most the single highest-accuracy row whose accuracymedal column equals
     * that tier's name. The tiers are checked from Platinum down, so a Platinum row wins even when
     * Gold, Silver or Bronze rows also exist. If no tier has a row, the medal's tier label is
     * never set, and loadMedals reads that as nothing earned and shows the placeholder instead.
     */
    private MedalItem buildAccuracyMedal(SQLiteDatabase db) {
        MedalItem medal = new MedalItem();
        medal.setMedalType(2);
        medal.setTitleResId(R.string.accuracy_ace);
        medal.setEarned(true);
        medal.setCompleted(false);

        // Reuse these fields
        String[] columns = new String[] { "accuracy", "date", "currenttime" };

        String platinumWhereClause = null;
        String goldWhereClause = null;
        String silverWhereClause = null;
        String bronzeWhereClause = null;

        String[] platinumWhereArgs = null;
        String[] goldWhereArgs = null;
        String[] silverWhereArgs = null;
        String[] bronzeWhereArgs = null;

        if (gameLevel == 1) {
            // Level 1 rows must also match languagename against the default locale's display
            // language. Only scores recorded under the device's current language count. For
            // example, after the device language changes, rows saved under the old language stop
            // matching any tier.
            String select = "gamelevel = ? AND accuracymedal = ? AND languagename = ? AND accuracymedal IS NOT NULL AND accuracymedal != ''";
            String languagename = Locale.getDefault().getDisplayLanguage();

            // Platinum medal
            platinumWhereClause = select;
            // The tier values in the where arguments are fixed English words, while the labels
            // shown to the player come from string resources. The stored accuracymedal values must
            // therefore be exactly these words, whatever the UI language is.
            platinumWhereArgs = new String[] { Integer.toString(gameLevel), "Platinum", languagename };

            // Gold
            goldWhereClause = select;
            goldWhereArgs = new String[] { Integer.toString(gameLevel), "Gold", languagename };

            // Silver
            silverWhereClause = select;
            silverWhereArgs = new String[] { Integer.toString(gameLevel), "Silver", languagename };

            // Bronze
            bronzeWhereClause = select;
            bronzeWhereArgs = new String[] { Integer.toString(gameLevel), "Bronze", languagename };
        } else {
            String select = "gamelevel = ? AND accuracymedal = ? AND accuracymedal IS NOT NULL AND accuracymedal != ''";

            // Platinum medal
            platinumWhereClause = select;
            platinumWhereArgs = new String[] { Integer.toString(gameLevel), "Platinum" };

            // Gold
            goldWhereClause = select;
            goldWhereArgs = new String[] { Integer.toString(gameLevel), "Gold" };

            // Silver
            silverWhereClause = select;
            silverWhereArgs = new String[] { Integer.toString(gameLevel), "Silver" };

            // Bronze
            bronzeWhereClause = select;
            bronzeWhereArgs = new String[] { Integer.toString(gameLevel), "Bronze" };
        }

        // Each query passes "1" as the limit and orders by accuracy descending. Each cursor
        // therefore holds either no rows or only the best accuracy recorded for that tier.
        Cursor platinumCursor = db.query("gamescoretable", columns, platinumWhereClause, platinumWhereArgs, null, null, "accuracy DESC", "1");
        Cursor goldCursor = db.query("gamescoretable", columns, goldWhereClause, goldWhereArgs, null, null, "accuracy DESC", "1");
        Cursor silverCursor = db.query("gamescoretable", columns, silverWhereClause, silverWhereArgs, null, null, "accuracy DESC", "1");
        Cursor bronzeCursor = db.query("gamescoretable", columns, bronzeWhereClause, bronzeWhereArgs, null, null, "accuracy DESC", "1");

        try {
            // Moving each cursor to its first row lets the getFloat and getString calls further
            // down read from whichever cursor is chosen. On an empty cursor the move just fails,
            // and getCount is what decides the branch.
            platinumCursor.moveToFirst();
            goldCursor.moveToFirst();
            silverCursor.moveToFirst();
            bronzeCursor.moveToFirst();


            Cursor c = null;
            String tier = null;
            String medalDescription = "";
            int medalPoints = 0;

            // Only the Platinum branch marks the medal completed and uses the won-medal text. Each
            // lower tier uses the next-challenge text for the tier above it. For example, holding
            // Silver yields a description built from the Gold threshold and the Gold points.
            if (platinumCursor.getCount() > 0) {
                tier = getString(R.string.platinum);
                c = platinumCursor;
                medalPoints = MedalUtils.getTierPointsByLevel(tier, gameLevel);
                medalDescription = String.format(getString(R.string.accuracy_ace_won_medal),
                        MedalUtils.getAccuracyThreshold(getActivity(), gameLevel, tier), tier, medalPoints);
                medal.setIconResId(R.mipmap.medal_my_accuracy_platinum_empty);
                medal.setCompleted(true);
            } else if (goldCursor.getCount() > 0) {
                tier = getString(R.string.gold);
                c = goldCursor;
                medalPoints = MedalUtils.getTierPointsByLevel(tier, gameLevel);
                medalDescription = String.format(getString(R.string.accuracy_ace_next_challenge),
                        MedalUtils.getAccuracyThreshold(getActivity(), gameLevel, "Platinum"),
                        "Platinum", MedalUtils.getTierPointsByLevel("Platinum", gameLevel));
                medal.setIconResId(R.mipmap.medal_my_accuracy_gold_empty);
            } else if (silverCursor.getCount() > 0) {
                tier = getString(R.string.silver);
                c = silverCursor;
                medalPoints = MedalUtils.getTierPointsByLevel(tier, gameLevel);
                medalDescription = String.format(getString(R.string.accuracy_ace_next_challenge),
                        MedalUtils.getAccuracyThreshold(getActivity(), gameLevel, "Gold"),
                        "Gold", MedalUtils.getTierPointsByLevel("Gold", gameLevel));
                medal.setListviewMedal(tier);
                medal.setIconResId(R.mipmap.medal_my_accuracy_silver_empty);
            } else if (bronzeCursor.getCount() > 0) {
                tier = getString(R.string.bronze);
                c = bronzeCursor;
                medalPoints = MedalUtils.getTierPointsByLevel(tier, gameLevel);
                medalDescription = String.format(getString(R.string.accuracy_ace_next_challenge),
                        MedalUtils.getAccuracyThreshold(getActivity(), gameLevel, "Silver"),
                        "Silver", MedalUtils.getTierPointsByLevel("Silver", gameLevel));
                medal.setIconResId(R.mipmap.medal_my_accuracy_bronze_empty);
            }

            // c stays null when all four cursors are empty. In that case the score, date, tier
            // label, description and points keep whatever MedalItem starts with.
            if (c != null) {
                medal.setScore(c.getFloat(c.getColumnIndex("accuracy")));
                // The date shown is the row's date and currenttime columns joined by a comma and a
                // space.
                medal.setDate(c.getString(c.getColumnIndex("date")) + ", "
                        + c.getString(c.getColumnIndex("currenttime")));
                medal.setListviewMedal(tier);
                medal.setDescription(medalDescription);
                medal.setPoints(medalPoints);
            }
        } finally {
            // All four cursors are closed here whichever branch ran, including the ones that were
            // only checked for their row count.
            if (platinumCursor != null) {
                platinumCursor.close();
            }
            if (goldCursor != null) {
                goldCursor.close();
            }
            if (silverCursor != null) {
                silverCursor.close();
            }
            if (bronzeCursor != null) {
                bronzeCursor.close();
            }
        }

        return medal;
    }
    /**
     * Rebuilds the whole list. It saves the current level to preferences, opens the database, and
     * checks whether any score row exists for this level; this check does not use the language
     * filter that the builders apply at level 1. With rows present it builds the four category
     * medals and keeps each one only if it got a tier label. With no rows it shows placeholders
     * and unearned bonus medals. All queries run on the calling thread, which is the main thread
     * when reached from onViewCreated.
     */
    private void loadMedals() {

        LevelPreferences.saveGameLevel(gameLevel, getContext());

        // A fresh list is needed here because addBonusMedals and addDefaultMedals add to this
        // field rather than to a list passed to them. Without this line, repeated loads would pile
        // up duplicate entries.
        medals = new ArrayList<>();

        Cursor c = null;
        try {
            SQLiteDatabase db;
            // The helper is created only if an earlier call has not already made one. Both paths
            // then open a readable database from it.
            if (dbHelper != null) {
                db = dbHelper.getReadableDatabase();
            } else {
                dbHelper = new ScoreDatabaseHelper(getActivity());
                db = dbHelper.getReadableDatabase();
            }

            // Check whether any score exists for the level
            c = db.query("gamescoretable", null,
                    "gamelevel = ?", new String[]{Integer.toString(gameLevel)}, null, null, null);

            // Locate the first entry
            c.moveToFirst();

            // This count ignores languagename, so at level 1 it can be non-zero while every tier
            // query finds nothing. In that case each category falls back to its placeholder below,
            // but addBonusMedals still runs with real queries.
            if (c.getCount() > 0) {
                MedalItem timeMedal = buildTimeMedal(db);
                MedalItem accuracyMedal = buildAccuracyMedal(db);
                MedalItem speedMedal = buildSpeedMedal(db);
                MedalItem tenacityMedal = buildTenacityMedal(db);

                // TextUtils.isEmpty treats both null and "" as empty. A builder that found no tier
                // row, and so left the label unset or empty, is therefore replaced by the
                // category's placeholder.
                if (!TextUtils.isEmpty(timeMedal.getListviewMedal())) {
                    // Instead of the main medal, add the one earned
                    medals.add(timeMedal);
                } else {
                    medals.add(createTimePlayMedal());
                }

                if (!TextUtils.isEmpty(accuracyMedal.getListviewMedal())) {
                    // Instead of the main medal, add the one earned
                    medals.add(accuracyMedal);
                } else {
                    medals.add(createAccuracyPlayMedal());
                }

                if (!TextUtils.isEmpty(speedMedal.getListviewMedal())) {
                    // Instead of the main medal, add the one earned
                    medals.add(speedMedal);
                } else {
                    medals.add(createSpeedPlayMedal());
                }

                // buildTenacityMedal already returns the placeholder itself when today's count
                // matches no tier. That placeholder carries the Bronze label, so this check keeps
                // it as it is rather than building a second one.
                if (!TextUtils.isEmpty(tenacityMedal.getListviewMedal())) {
                    // Instead of the main medal, add the one earned
                    medals.add(tenacityMedal);
                } else {
                    medals.add(createTenacityPlayMedal());
                }

                // Build the bonus medals
                addBonusMedals(db, false);

                // The adapter is created only after the bonus medals are appended, so the list it
                // receives already holds all ten entries.
                MedalAdapter medalAdapter = new MedalAdapter(getActivity(), medals);
                listView.setAdapter(medalAdapter);

            } else {
                // No rows exist for the level, so every medal appears in its not-yet-earned form
                // and the bonus medals skip their queries.
                addDefaultMedals();
                MedalAdapter medalAdapter = new MedalAdapter(getActivity(), medals);
                listView.setAdapter(medalAdapter);
            }
        } finally {
            // Only the existence-check cursor is closed here. Each builder opens and closes its
            // own cursors.
            if (c != null) {
                c.close();
            }
        }


    }
    /**
     * Appends six bonus medals. Each is first built unearned, with its play-instruction text and
     * with points from MedalUtils.getAchievementPoints keyed by the localized title string. When
     * isFake is false and db is non-null, two queries can then upgrade them: the number of score
     * rows for the level unlocks the play-count medals, and rows with twittersharecount equal to 1
     * unlock the Twitter medal. With isFake true or a null db, all six stay unearned.
     */
    private void addBonusMedals(SQLiteDatabase db, boolean isFake) {
        Cursor c = null;
        try {
            String bonusLabel = getString(R.string.bonus_medal);
            MedalItem welcomePartyMedal = new MedalItem();

            // The points lookup key is the title text read from resources, so the key passed
            // follows the current UI language.
            int welcomePartyPoints = MedalUtils.getAchievementPoints(getString(R.string.welcoming_party_text));

            welcomePartyMedal.setIconResId(R.mipmap.medal_welcoming_party_empty);
            welcomePartyMedal.setTitleResId(R.string.welcoming_party_text);
            welcomePartyMedal.setPoints(welcomePartyPoints);
            welcomePartyMedal.setListviewMedal(bonusLabel);
            welcomePartyMedal.setMedalType(3);
            welcomePartyMedal.setDescription(String.format(getString(R.string.welcoming_party_play_instruction), welcomePartyPoints));
            welcomePartyMedal.setCompleted(false);
            welcomePartyMedal.setEarned(false);

            MedalItem comebackKidMedal = new MedalItem();

            int comebackKidPoints = MedalUtils.getAchievementPoints(getString(R.string.comeback_kid));

            comebackKidMedal.setIconResId(R.mipmap.medal_mr_comeback_empty);
            comebackKidMedal.setTitleResId(R.string.comeback_kid);
            comebackKidMedal.setPoints(comebackKidPoints);
            comebackKidMedal.setListviewMedal(bonusLabel);
            comebackKidMedal.setMedalType(3);
            // The play counts in these unearned descriptions are 10, 50, 200 and 500. They match
            // the thresholds checked further down, so the texts and the checks have to change
            // together.
            comebackKidMedal.setDescription(String.format(getString(R.string.play_game_x_times_get_x_points),
                    10, comebackKidPoints));
            comebackKidMedal.setCompleted(false);
            comebackKidMedal.setEarned(false);

            MedalItem manyManyHappyReturn = new MedalItem();

            int manyManyHappyReturnPoints = MedalUtils.getAchievementPoints(getString(R.string.many_many_happy_return));

            manyManyHappyReturn.setIconResId(R.mipmap.medal_the_repetitive_empty);
            manyManyHappyReturn.setTitleResId(R.string.many_many_happy_return);
            manyManyHappyReturn.setPoints(manyManyHappyReturnPoints);
            manyManyHappyReturn.setListviewMedal(bonusLabel);
            manyManyHappyReturn.setMedalType(3);
            manyManyHappyReturn.setDescription(String.format(getString(R.string.play_game_x_times_get_x_points),
                    50, manyManyHappyReturnPoints));
            manyManyHappyReturn.setCompleted(false);
            manyManyHappyReturn.setEarned(false);

            MedalItem heartOfGoldMedal = new MedalItem();

            int heartOfGoldPoints = MedalUtils.getAchievementPoints(getString(R.string.heart_of_gold));

            heartOfGoldMedal.setIconResId(R.mipmap.medal_i_love_this_game_empty);
            heartOfGoldMedal.setTitleResId(R.string.heart_of_gold);
            heartOfGoldMedal.setPoints(heartOfGoldPoints);
            heartOfGoldMedal.setListviewMedal(bonusLabel);
            heartOfGoldMedal.setMedalType(3);
            heartOfGoldMedal.setDescription(String.format(getString(R.string.play_game_x_times_get_x_points),
                    200, heartOfGoldPoints));
            heartOfGoldMedal.setCompleted(false);
            heartOfGoldMedal.setEarned(false);

            MedalItem starOfAllegianceMedal = new MedalItem();

            int starOfAllegiancePoints = MedalUtils.getAchievementPoints(getString(R.string.star_of_allegiance));

            starOfAllegianceMedal.setIconResId(R.mipmap.medal_mr_addictive_empty);
            starOfAllegianceMedal.setTitleResId(R.string.star_of_allegiance);
            starOfAllegianceMedal.setPoints(starOfAllegiancePoints);
            starOfAllegianceMedal.setListviewMedal(bonusLabel);
            starOfAllegianceMedal.setMedalType(3);
            starOfAllegianceMedal.setDescription(String.format(getString(R.string.play_game_x_times_get_x_points),
                    500, starOfAllegiancePoints));
            starOfAllegianceMedal.setCompleted(false);
            starOfAllegianceMedal.setEarned(false);

            MedalItem twitterTweeter = new MedalItem();

            int twitterTweeterPoints = MedalUtils.getAchievementPoints(getString(R.string.twitter_tweeter));

            twitterTweeter.setIconResId(R.mipmap.medal_twitter_lover);
            twitterTweeter.setTitleResId(R.string.twitter_tweeter);
            twitterTweeter.setPoints(twitterTweeterPoints);
            twitterTweeter.setListviewMedal(bonusLabel);
            twitterTweeter.setMedalType(3);
            // The unearned Twitter text is formatted with a share count of 1 and the medal's base
            // points.
            twitterTweeter.setDescription(String.format(getString(R.string.twitter_tweeter_share_description),1, twitterTweeterPoints));
            twitterTweeter.setCompleted(false);
            twitterTweeter.setEarned(false);

            if (!isFake && db != null) {

                String whereClause = null;
                String[] whereArgs = null;

                // At level 1 only rows recorded under the current display language count, matching
                // the category builders. Other levels count every row for the level.
                if (gameLevel == 1) {
                    whereClause = "gamelevel = ? AND languagename = ?";
                    whereArgs = new String[] { Integer.toString(gameLevel),
                            Locale.getDefault().getDisplayLanguage() };
                } else {
                    whereClause = "gamelevel = ? ";
                    whereArgs = new String[] { Integer.toString(gameLevel) };
                }

                // Welcoming Party
                c = db.query("gamescoretable", null,
                        whereClause, whereArgs, null, null, null, null);

                c.moveToFirst();

                if (c.getCount() > 0) {
                    // The thresholds are checked from the highest down, and each branch also
                    // awards every lower play-count medal, so the medals unlock cumulatively. For
                    // example, 75 rows reach the 50 branch and earn Welcoming Party, Comeback Kid
                    // and Many Many Happy Return, while Heart of Gold and Star of Allegiance stay
                    // unearned. A count of 0 changes nothing.
                    if (c.getCount() >= 500) {
                        welcomePartyMedal.setCompleted(true);
                        welcomePartyMedal.setEarned(true);
                        // The won descriptions are formatted with literal numbers, not with the
                        // points read from getAchievementPoints above. Changing a medal's points
                        // in MedalUtils therefore does not change these texts.
                        welcomePartyMedal.setDescription(String.format(getString(R.string.welcoming_party_won_medal), 50));

                        comebackKidMedal.setCompleted(true);
                        comebackKidMedal.setEarned(true);
                        comebackKidMedal.setDescription(String.format(getString(R.string.comeback_kid_won_medal), 10,
                                100));

                        manyManyHappyReturn.setCompleted(true);
                        manyManyHappyReturn.setEarned(true);
                        manyManyHappyReturn.setDescription(String.format(getString(R.string.many_many_happy_return_won_medal),
                                50, 200));

                        heartOfGoldMedal.setCompleted(true);
                        heartOfGoldMedal.setEarned(true);
                        heartOfGoldMedal.setDescription(String.format(getString(R.string.heart_of_gold_return_won_medal),
                                200, 1500));

                        starOfAllegianceMedal.setCompleted(true);
                        starOfAllegianceMedal.setEarned(true);
                        starOfAllegianceMedal.setDescription(String.format(getString(R.string.star_of_allegiance_won_medal),
                                500, 2000));
                    } else if (c.getCount() >= 200) {
                        welcomePartyMedal.setCompleted(true);
                        welcomePartyMedal.setEarned(true);
                        welcomePartyMedal.setDescription(String.format(getString(R.string.welcoming_party_won_medal), 50));

                        comebackKidMedal.setCompleted(true);
                        comebackKidMedal.setEarned(true);
                        comebackKidMedal.setDescription(String.format(getString(R.string.comeback_kid_won_medal), 10,
                                100));

                        manyManyHappyReturn.setCompleted(true);
                        manyManyHappyReturn.setEarned(true);
                        manyManyHappyReturn.setDescription(String.format(getString(R.string.many_many_happy_return_won_medal),
                                50, 200));

                        heartOfGoldMedal.setCompleted(true);
                        heartOfGoldMedal.setEarned(true);
                        heartOfGoldMedal.setDescription(String.format(getString(R.string.heart_of_gold_return_won_medal),
                                200, 1500));
                    } else if (c.getCount() >= 50) {
                        welcomePartyMedal.setCompleted(true);
                        welcomePartyMedal.setEarned(true);
                        welcomePartyMedal.setDescription(String.format(getString(R.string.welcoming_party_won_medal), 50));

                        comebackKidMedal.setCompleted(true);
                        comebackKidMedal.setEarned(true);
                        comebackKidMedal.setDescription(String.format(getString(R.string.comeback_kid_won_medal), 10,
                                100));

                        manyManyHappyReturn.setCompleted(true);
                        manyManyHappyReturn.setEarned(true);
                        manyManyHappyReturn.setDescription(String.format(getString(R.string.many_many_happy_return_won_medal),
                                50, 200));
                    } else if (c.getCount() >= 10) {
                        welcomePartyMedal.setCompleted(true);
                        welcomePartyMedal.setEarned(true);
                        welcomePartyMedal.setDescription(String.format(getString(R.string.welcoming_party_won_medal), 50));

                        comebackKidMedal.setCompleted(true);
                        comebackKidMedal.setEarned(true);
                        comebackKidMedal.setDescription(String.format(getString(R.string.comeback_kid_won_medal), 10,
                                100));
                    } else if (c.getCount() >= 1) {
                        welcomePartyMedal.setCompleted(true);
                        welcomePartyMedal.setEarned(true);
                        welcomePartyMedal.setDescription(String.format(getString(R.string.welcoming_party_won_medal), 50));
                    }
                }

                // Closed before c is reused for the share queries. The finally block only reaches
                // whatever cursor c points to last.
                c.close();

                // Twitter & Facebook Share
                whereClause = "gamelevel = ? AND facebooksharecount = ?";

                // Only rows whose share column equals 1 are counted, together with the level; this
                // query has no language filter even at level 1.
                whereArgs = new String[] {Integer.toString(gameLevel), Integer.toString(1) };

                c = db.query("gamescoretable", null,
                        whereClause, whereArgs, null, null, null, null);

                c.moveToFirst();

                // The Facebook share count is queried but not used
                int count = c.getCount();

                c.close();

                whereArgs = new String[] {Integer.toString(gameLevel), Integer.toString(1) };

                whereClause = "gamelevel = ? AND twittersharecount = ?";

                // Same pattern as the Facebook query above, now on twittersharecount, and this
                // time the count is what decides the medal.
                c = db.query("gamescoretable", null,
                        whereClause, whereArgs, null, null, null, null);

                c.moveToFirst();

                count = c.getCount();

                // Each matching row counts as one share. For example, three rows give a
                // description with 3 and with three times the Twitter Tweeter points. The points
                // here are looked up with the fixed English title, whereas the localized title was
                // used when the medal was first built.
                if (count >= 1) {
                    twitterTweeter.setCompleted(true);
                    twitterTweeter.setEarned(true);
                    twitterTweeter.setDescription(String.format(
                            getString(R.string.twitter_tweeter_share_description), count,
                            (count * MedalUtils.getAchievementPoints("Twitter Tweeter"))));
                }
            }

            // The six bonus medals are appended after the category medals in this fixed order,
            // whether or not the queries ran.
            medals.add(welcomePartyMedal);
            medals.add(comebackKidMedal);
            medals.add(manyManyHappyReturn);
            medals.add(heartOfGoldMedal);
            medals.add(starOfAllegianceMedal);
            medals.add(twitterTweeter);
        } finally {
            if (c != null) {
                c.close();
            }
        }
    }
    /**
     * Follows the same four-query pattern as buildAccuracyMedal but reads the time column ordered
     * time ASC, so each tier's cursor holds the lowest time recorded for that tier. Points come
     * from getTierRequirementLegacy and thresholds from getSpeedThreshold. createTimePlayMedal
     * uses the same pair, so the placeholder and the earned medal show matching numbers.
     */
    private MedalItem buildTimeMedal(SQLiteDatabase db) {
        MedalItem medal = new MedalItem();
        medal.setMedalType(1);
        medal.setTitleResId(R.string.my_time_label);
        medal.setEarned(true);
        medal.setCompleted(false);

        // Reuse these fields
        String[] columns = new String[] { "time", "date", "currenttime" };

        String platinumWhereClause = null;
        String goldWhereClause = null;
        String silverWhereClause = null;
        String bronzeWhereClause = null;

        String[] platinumWhereArgs = null;
        String[] goldWhereArgs = null;
        String[] silverWhereArgs = null;
        String[] bronzeWhereArgs = null;

        if (gameLevel == 1) {
            String select = "gamelevel = ? AND timemedal = ? AND languagename = ? AND timemedal IS NOT NULL AND timemedal != ''";
            String languagename = Locale.getDefault().getDisplayLanguage();

            // Platinum medal
            platinumWhereClause = select;
            platinumWhereArgs = new String[] { Integer.toString(gameLevel), "Platinum", languagename };

            // Gold
            goldWhereClause = select;
            goldWhereArgs = new String[] { Integer.toString(gameLevel), "Gold", languagename };

            // Silver
            silverWhereClause = select;
            silverWhereArgs = new String[] { Integer.toString(gameLevel), "Silver", languagename };

            // Bronze
            bronzeWhereClause = select;
            bronzeWhereArgs = new String[] { Integer.toString(gameLevel), "Bronze", languagename };
        } else {
            // All four tier clauses below get the same select as each other. They are only
            // assigned in a different order from the level 1 branch, and each tier still gets its
            // own where arguments.
            String select = "gamelevel = ? AND timemedal = ? AND timemedal IS NOT NULL AND timemedal != ''";

            // Platinum medal
            platinumWhereClause = select;

            // Bronze
            bronzeWhereClause = select;



            platinumWhereArgs = new String[] { Integer.toString(gameLevel), "Platinum" };

            // Gold
            goldWhereClause = select;
            goldWhereArgs = new String[] { Integer.toString(gameLevel), "Gold" };

            // Silver
            silverWhereClause = select;
            silverWhereArgs = new String[] { Integer.toString(gameLevel), "Silver" };

            // Bronze
            bronzeWhereArgs = new String[] { Integer.toString(gameLevel), "Bronze" };
        }

        // With time ASC and a limit of "1", a smaller stored time ranks first, unlike the accuracy
        // and speed queries, which take the largest value.
        Cursor platinumCursor = db.query("gamescoretable", columns, platinumWhereClause, platinumWhereArgs, null, null, "time ASC", "1");
        Cursor goldCursor = db.query("gamescoretable", columns, goldWhereClause, goldWhereArgs, null, null, "time ASC", "1");
        Cursor silverCursor = db.query("gamescoretable", columns, silverWhereClause, silverWhereArgs, null, null, "time ASC", "1");
        Cursor bronzeCursor = db.query("gamescoretable", columns, bronzeWhereClause, bronzeWhereArgs, null, null, "time ASC", "1");

        try {
            platinumCursor.moveToFirst();
            goldCursor.moveToFirst();
            silverCursor.moveToFirst();
            bronzeCursor.moveToFirst();


            Cursor c = null;
            String tier = null;
            String medalDescription = "";
            int medalPoints = 0;

            // Only Platinum marks the medal completed. The setCompleted(false) in the Bronze
            // branch repeats the default set at the top of the method.
            if (platinumCursor.getCount() > 0) {
                tier = getString(R.string.platinum);
                c = platinumCursor;
                medalPoints = MedalUtils.getTierRequirementLegacy(tier, gameLevel);
                medalDescription = String.format(getString(R.string.quick_time_won_medal),
                        MedalUtils.getSpeedThreshold(getActivity(), gameLevel, tier), tier, medalPoints);
                medal.setIconResId(R.mipmap.medal_my_time_platinum_empty);
                medal.setCompleted(true);
            } else if (goldCursor.getCount() > 0) {
                tier = getString(R.string.gold);
                c = goldCursor;
                medalPoints = MedalUtils.getTierRequirementLegacy(tier, gameLevel);
                medal.setIconResId(R.mipmap.medal_my_time_gold_empty);
                medalDescription = String.format(getString(R.string.quick_time_next_challenge),
                        MedalUtils.getSpeedThreshold(getActivity(), gameLevel, "Platinum"),
                        "Platinum", MedalUtils.getTierRequirementLegacy("Platinum", gameLevel));
            } else if (silverCursor.getCount() > 0) {
                tier = getString(R.string.silver);
                c = silverCursor;
                medal.setIconResId(R.mipmap.medal_my_time_silver_empty);
                medalPoints = MedalUtils.getTierRequirementLegacy(tier, gameLevel);
                medalDescription = String.format(getString(R.string.quick_time_next_challenge),
                        MedalUtils.getSpeedThreshold(getActivity(), gameLevel, "Gold"),
                        "Gold", MedalUtils.getTierRequirementLegacy("Gold", gameLevel));
            } else if (bronzeCursor.getCount() > 0) {
                tier = getString(R.string.bronze);
                c = bronzeCursor;
                medalPoints = MedalUtils.getTierRequirementLegacy(tier, gameLevel);
                medal.setIconResId(R.mipmap.medal_my_time_bronze_empty);
                medalDescription = String.format(getString(R.string.quick_time_next_challenge),
                        MedalUtils.getSpeedThreshold(getActivity(), gameLevel, "Silver"),
                        "Silver", MedalUtils.getTierRequirementLegacy("Silver", gameLevel));
                medal.setCompleted(false);
            }

            if (c != null) {
                // The score shown is the stored time of the chosen row.
                medal.setScore(c.getFloat(c.getColumnIndex("time")));
                medal.setDate(c.getString(c.getColumnIndex("date")) + ", "
                        + c.getString(c.getColumnIndex("currenttime")));
                medal.setListviewMedal(tier);
                medal.setDescription(medalDescription);
                medal.setPoints(medalPoints);
            }
        } finally {
            // The four cursors are closed here regardless of which tier, if any, was chosen.
            if (platinumCursor != null) {
                platinumCursor.close();
            }
            if (goldCursor != null) {
                goldCursor.close();
            }
            if (silverCursor != null) {
                silverCursor.close();
            }
            if (bronzeCursor != null) {
                bronzeCursor.close();
            }
        }

        return medal;
    }

    /**
     * Fills the list with the four category placeholders in the same order loadMedals uses, then
     * adds the bonus medals with isFake true and a null database. No query runs, and every medal
     * appears unearned. The medals list must already exist, as loadMedals makes sure before
     * calling this.
     */
    private void addDefaultMedals() {
        GameScore score = new GameScore();
        score.setLevel(gameLevel);

        MedalItem timeMedal = createTimePlayMedal();
        medals.add(timeMedal);

        MedalItem accuracyMedal = createAccuracyPlayMedal();
        medals.add(accuracyMedal);

        MedalItem speedMedal = createSpeedPlayMedal();
        medals.add(speedMedal);

        MedalItem tenacityMedal = createTenacityPlayMedal();
        medals.add(tenacityMedal);

        addBonusMedals(null, true);
    }
    /**
     * Builds the unearned accuracy entry showing the Bronze goal. The Bronze threshold and points
     * come from the same MedalUtils calls that buildAccuracyMedal uses. The tier label is the
     * localized Bronze string, so earned set to false is what tells this entry apart from a real
     * Bronze medal.
     */
    private MedalItem createAccuracyPlayMedal() {
        String bronze = getResources().getString(R.string.bronze);
        float bronzeThreshold = MedalUtils.getAccuracyThreshold(getActivity(), gameLevel, bronze);
        int bronzePoints = MedalUtils.getTierPointsByLevel(bronze, gameLevel);

        MedalItem play = new MedalItem();
        play.setTitleResId(R.string.accuracy_ace);
        play.setIconResId(R.mipmap.medal_my_accuracy_bronze_empty);
        play.setPoints(bronzePoints);
        play.setListviewMedal(bronze);
        play.setDescription(String.format(getString(R.string.accuracy_ace_play_instruction),
                        bronzeThreshold,
                        bronze,
                        bronzePoints));
        play.setMedalType(2);
        play.setEarned(false);
        play.setCompleted(false);
        return play;
    }
    /**
     * Same four-query pattern over the speed column, ordered speed DESC so each tier's cursor
     * holds the highest speed recorded for that tier. Points come from getTierRequirement and
     * thresholds from getTenacityThreshold, the same pair createSpeedPlayMedal uses.
     */
    private MedalItem buildSpeedMedal(SQLiteDatabase db) {
        MedalItem medal = new MedalItem();
        medal.setMedalType(4);
        medal.setTitleResId(R.string.super_speed);
        medal.setEarned(true);
        medal.setCompleted(false);

        // Reuse these fields
        String[] columns = new String[] { "speed", "date", "currenttime" };

        String platinumWhereClause = null;
        String goldWhereClause = null;
        String silverWhereClause = null;
        String bronzeWhereClause = null;

        String[] platinumWhereArgs = null;
        String[] goldWhereArgs = null;
        String[] silverWhereArgs = null;
        String[] bronzeWhereArgs = null;

        if (gameLevel == 1) {
            String select = "gamelevel = ? AND speedmedal = ? AND languagename = ? AND speedmedal IS NOT NULL AND speedmedal != ''";
            String languagename = Locale.getDefault().getDisplayLanguage();

            // Platinum medal
            platinumWhereClause = select;
            platinumWhereArgs = new String[] { Integer.toString(gameLevel), "Platinum", languagename };

            // Gold
            goldWhereClause = select;
            goldWhereArgs = new String[] { Integer.toString(gameLevel), "Gold", languagename };

            // Silver
            silverWhereClause = select;
            silverWhereArgs = new String[] { Integer.toString(gameLevel), "Silver", languagename };

            // Bronze
            bronzeWhereClause = select;
            bronzeWhereArgs = new String[] { Integer.toString(gameLevel), "Bronze", languagename };
        } else {
            String select = "gamelevel = ? AND speedmedal = ? AND speedmedal IS NOT NULL AND speedmedal != ''";

            // Platinum medal
            platinumWhereClause = select;
            platinumWhereArgs = new String[] { Integer.toString(gameLevel), "Platinum" };

            // Gold
            goldWhereClause = select;
            goldWhereArgs = new String[] { Integer.toString(gameLevel), "Gold" };

            // Silver
            silverWhereClause = select;
            silverWhereArgs = new String[] { Integer.toString(gameLevel), "Silver" };

            // Bronze
            bronzeWhereClause = select;
            bronzeWhereArgs = new String[] { Integer.toString(gameLevel), "Bronze" };
        }

        // Each speed query is limited to one row, so only the top speed per tier is read.
        Cursor platinumCursor = db.query("gamescoretable", columns, platinumWhereClause, platinumWhereArgs, null, null, "speed DESC", "1");
        Cursor goldCursor = db.query("gamescoretable", columns, goldWhereClause, goldWhereArgs, null, null, "speed DESC", "1");
        Cursor silverCursor = db.query("gamescoretable", columns, silverWhereClause, silverWhereArgs, null, null, "speed DESC", "1");
        Cursor bronzeCursor = db.query("gamescoretable", columns, bronzeWhereClause, bronzeWhereArgs, null, null, "speed DESC", "1");

        try {
            platinumCursor.moveToFirst();
            goldCursor.moveToFirst();
            silverCursor.moveToFirst();
            bronzeCursor.moveToFirst();

            Cursor c = null;
            String tier = null;
            String medalDescription = "";
            int medalPoints = 0;

            // As in the other builders, only the Platinum branch marks the medal completed, and
            // each lower tier's text names the next tier up together with that tier's threshold
            // and points.
            if (platinumCursor.getCount() > 0) {
                tier = getString(R.string.platinum);
                c = platinumCursor;
                medalPoints = MedalUtils.getTierRequirement(tier, gameLevel);
                medal.setIconResId(R.mipmap.medal_my_speed_platinum_empty);
                medalDescription = String.format(getString(R.string.super_speed_won_medal),
                        MedalUtils.getTenacityThreshold(getActivity(), gameLevel, tier), tier, medalPoints);
                medal.setCompleted(true);
            } else if (goldCursor.getCount() > 0) {
                tier = getString(R.string.gold);
                c = goldCursor;
                medalPoints = MedalUtils.getTierRequirement(tier, gameLevel);
                medal.setIconResId(R.mipmap.medal_my_speed_gold_empty);
                medalDescription = String.format(getString(R.string.super_speed_next_challenge),
                                MedalUtils.getTenacityThreshold(getActivity(), gameLevel, "Platinum"),
                                "Platinum", MedalUtils.getTierRequirement("Platinum", gameLevel));
            } else if (silverCursor.getCount() > 0) {
                tier = getString(R.string.silver);
                c = silverCursor;
                medalPoints = MedalUtils.getTierRequirement(tier, gameLevel);
                medal.setIconResId(R.mipmap.medal_my_speed_silver_empty);
                medalDescription = String.format(getString(R.string.super_speed_next_challenge),
                                MedalUtils.getTenacityThreshold(getActivity(), gameLevel, "Gold"),
                                "Gold", MedalUtils.getTierRequirement("Gold", gameLevel));
            } else if (bronzeCursor.getCount() > 0) {
                tier = getString(R.string.bronze);
                c = bronzeCursor;
                medalPoints = MedalUtils.getTierRequirement(tier, gameLevel);
                medal.setIconResId(R.mipmap.medal_my_speed_bronze_empty);
                medalDescription = String.format(getString(R.string.super_speed_next_challenge),
                        MedalUtils.getTenacityThreshold(getActivity(), gameLevel, "Silver"),
                        "Silver", MedalUtils.getTierRequirement("Silver", gameLevel));
            }

            if (c != null) {
                // The score shown is the stored speed of the chosen row.
                medal.setScore(c.getFloat(c.getColumnIndex("speed")));
                medal.setDate(c.getString(c.getColumnIndex("date")) + ", "
                        + c.getString(c.getColumnIndex("currenttime")));
                medal.setListviewMedal(tier);
                medal.setDescription(medalDescription);
                medal.setPoints(medalPoints);
            }
        } finally {
            // All four speed cursors are closed whichever branch ran.
            if (platinumCursor != null) {
                platinumCursor.close();
            }
            if (goldCursor != null) {
                goldCursor.close();
            }
            if (silverCursor != null) {
                silverCursor.close();
            }
            if (bronzeCursor != null) {
                bronzeCursor.close();
            }
        }

        return medal;
    }
    /**
     * Placeholder for the time category. It is built from the same getTierRequirementLegacy and
     * getSpeedThreshold calls as buildTimeMedal, so its Bronze numbers match what an earned Bronze
     * would show.
     */
    private MedalItem createTimePlayMedal() {
        // Set defaults
        String bronze = getResources().getString(R.string.bronze);
        int bronzePoints = MedalUtils.getTierRequirementLegacy(bronze, gameLevel);
        float bronzeThreshold = MedalUtils.getSpeedThreshold(getActivity(), gameLevel, bronze);

        MedalItem play = new MedalItem();
        play.setTitleResId(R.string.my_time_label);
        play.setIconResId(R.mipmap.medal_my_time_bronze_empty);
        play.setPoints(bronzePoints);
        play.setListviewMedal(bronze);
        play.setDescription(String.format(getString(R.string.quick_time_play_instruction),
                bronzeThreshold,
                bronze,
                bronzePoints));
        play.setMedalType(1);
        play.setEarned(false);
        play.setCompleted(false);
        return play;
    }
    /**
     * Counts today's score rows for the level by matching the date column against
     * MedalUtils.formatDate of the current time, so only rows whose date is stored in that same
     * format count. The tier comes from comparing that count with the per-tier requirements, not
     * from a medal column. Unlike the other builders, it sets no score or date on the medal.
     */
    private MedalItem buildTenacityMedal(SQLiteDatabase db) {
        String today = MedalUtils.formatDate(System.currentTimeMillis());

        MedalItem medal = new MedalItem();
        medal.setMedalType(5);
        medal.setTitleResId(R.string.tenacity_texter);
        medal.setEarned(true);
        medal.setCompleted(false);

        String whereClause = null;
        String[] whereArgs = null;

        if (gameLevel == 1) {
            whereClause = "gamelevel = ? AND date = ? AND languagename = ?";
            whereArgs = new String[] { Integer.toString(gameLevel), today, Locale.getDefault().getDisplayLanguage() };
        } else {
            whereClause = "gamelevel = ? AND date = ?";
            whereArgs = new String[] { Integer.toString(gameLevel), today };
        }

        String[] columns = new String[] { "date" };

        Cursor c = null;

        // The cursor is opened before the try block. The finally block still closes it when the
        // placeholder is returned early from inside the try.
        c = db.query("gamescoretable", columns, whereClause, whereArgs, null, null, null);
        c.moveToFirst();

        int count = c.getCount();

        try {
            // The tier requirements are read with the literal English tier names, and the branches
            // below compare today's count against them.
            int platinumCount = MedalUtils.getSpeedTierRequirement("Platinum", gameLevel);
            int goldCount = MedalUtils.getSpeedTierRequirement("Gold", gameLevel);
            int silverCount = MedalUtils.getSpeedTierRequirement("Silver", gameLevel);
            int bronzeCount = MedalUtils.getSpeedTierRequirement("Bronze", gameLevel);

            String tier = null;
            int points = 0;
            String medelDescription = "";

            // An exact match wins that tier, while a count strictly between two requirements shows
            // the lower tier with the higher one as the next challenge. For example, with
            // requirements of 20, 15, 10 and 5 from Platinum down, 12 rows give Silver with a Gold
            // challenge, and 15 rows give Gold as won. Counts above 20 or below 5 reach the else
            // branch and get the placeholder.
            if (count == platinumCount) {
                tier = "Platinum";
                // getTierPointValue is passed only the tier, not the level, unlike the points
                // lookups in the other builders.
                points = MedalUtils.getTierPointValue(tier);
                medelDescription = String.format(getString(R.string.tenacity_texter_won_medal), platinumCount, "Platinum", points);
                medal.setCompleted(true);
            } else if (count < platinumCount && count > goldCount) {
                tier = "Gold";
                points = MedalUtils.getTierPointValue(tier);
                medelDescription = String.format(getString(R.string.tenacity_texter_next_challenge),
                        platinumCount,
                        "Platinum", MedalUtils.getTierPointValue("Platinum"));
            } else if (count == goldCount) {
                tier = "Gold";
                points = MedalUtils.getTierPointValue(tier);
                medelDescription = String.format(getString(R.string.tenacity_texter_won_medal), goldCount, "Gold", points);
            } else if (count < goldCount && count > silverCount) {
                tier = "Silver";
                points = MedalUtils.getTierPointValue(tier);
                medelDescription = String.format(getString(R.string.tenacity_texter_next_challenge),
                        goldCount, "Gold", MedalUtils.getTierPointValue("Gold"));
            } else if (count == silverCount) {
                tier = "Silver";
                points = MedalUtils.getTierPointValue(tier);
                medelDescription = String.format(getString(R.string.tenacity_texter_won_medal), silverCount, "Silver", points);
            } else if (count < silverCount && count > bronzeCount) {
                tier = "Bronze";
                points = MedalUtils.getTierPointValue(tier);
                medelDescription = String.format(getString(R.string.tenacity_texter_next_challenge),
                        silverCount, "Silver", MedalUtils.getTierPointValue("Silver"));
            } else if (count == bronzeCount) {
                tier = "Bronze";
                points = MedalUtils.getTierPointValue(tier);
                medelDescription = String.format(getString(R.string.tenacity_texter_won_medal), bronzeCount, "Bronze", points);
            } else {
                // The placeholder is returned instead of the half-filled medal, which carries
                // earned set to true but no tier label.
                return createTenacityPlayMedal();
            }

            medal.setListviewMedal(tier);
            // The icon comes from MedalUtils by tier, rather than from a fixed resource in each
            // branch as in the other builders.
            medal.setIconResId(MedalUtils.getTenacityIconResource(tier));
            medal.setPoints(points);
            medal.setDescription(medelDescription);
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return medal;
    }

    /**
     * Placeholder for the speed category. It is built from the same getTenacityThreshold and
     * getTierRequirement calls as buildSpeedMedal. Here the threshold is read into an int, while
     * the time and accuracy placeholders read a float.
     */
    private MedalItem createSpeedPlayMedal() {
        // Setup copy messages
        String bronze = getResources().getString(R.string.bronze);
        int bronzeThreshold = MedalUtils.getTenacityThreshold(getActivity(), gameLevel, bronze);
        int bronzePoints = MedalUtils.getTierRequirement(bronze, gameLevel);

        MedalItem play = new MedalItem();
        play.setTitleResId(R.string.super_speed);
        play.setIconResId(R.mipmap.medal_my_speed_bronze_empty);
        play.setPoints(bronzePoints);
        play.setListviewMedal(bronze);
        play.setDescription(String.format(getString(R.string.super_speed_play_instruction),
                bronzeThreshold,
                bronze,
                bronzePoints));
        play.setMedalType(4);
        play.setEarned(false);
        play.setCompleted(false);
        return play;
    }

    /**
     * Placeholder for the tenacity category, using the same getTierPointValue and
     * getSpeedTierRequirement calls as buildTenacityMedal. It passes the localized Bronze string
     * where buildTenacityMedal passes the literal "Bronze". buildTenacityMedal also returns this
     * entry when today's count matches no tier.
     */
    private MedalItem createTenacityPlayMedal() {
        // Setup copy messages
        String bronze = getResources().getString(R.string.bronze);
        MedalItem play = new MedalItem();
        play.setTitleResId(R.string.tenacity_texter);
        play.setIconResId(R.mipmap.medal_my_tenacity_bronze_empty);
        int bronzePoints = MedalUtils.getTierPointValue(bronze);
        play.setPoints(bronzePoints);
        play.setListviewMedal(bronze);

        int bronzeRequirement = MedalUtils.getSpeedTierRequirement(bronze, gameLevel);

        play.setDescription(String.format(getResources().getString(R.string.tenacity_texter_play_instruction),
                        bronzeRequirement, bronze, bronzePoints));
        play.setMedalType(5);
        play.setEarned(false);
        play.setCompleted(false);
        return play;
    }
    /**
     * Keeps the default level of 1 when the fragment was created without arguments or without the
     * "game_level" key.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null && bundle.containsKey("game_level")) {
            gameLevel = bundle.getInt("game_level");
        }
    }

    /**
     * attachToRoot is false because the fragment framework adds the returned view to the container
     * itself.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_medals, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Setup the medals
        listView = (ListView) view.findViewById(R.id.medals_list_view_duplicate);
        // Runs after listView is bound, because loadMedals sets the adapter on it. The medals are
        // rebuilt from the database each time the view is created.
        loadMedals();
    }
}
