/*
 * Checks that a score lookup finds a stored medal only when level, medal value and language all
 * match, using a real SQLite database that the helper creates under Robolectric.
 */
package com.rensatia.android.dextrlite.game.database;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ScoreQueriesTest {

    @Test
    public void medalIsFoundOnlyForItsLevelAndLanguage() {
        SQLiteDatabase db = new ScoreDatabaseHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        ContentValues row = new ContentValues();
        row.put("gamelevel", 2);
        row.put("speedmedal", "Gold");
        row.put("languagename", "English");
        db.insert("gamescoretable", null, row);

        // One row is stored (level 2, "Gold", "English"). Each false assertion below changes
        // exactly one of level, language or medal value, so passing shows that each of the three
        // is part of the match.
        assertTrue(ScoreQueries.ScoreLookup.hasMatchingScore(2, "speedmedal", "Gold", db, "English"));
        assertFalse(ScoreQueries.ScoreLookup.hasMatchingScore(1, "speedmedal", "Gold", db, "English"));
        assertFalse(ScoreQueries.ScoreLookup.hasMatchingScore(2, "speedmedal", "Gold", db, "French"));
        assertFalse(ScoreQueries.ScoreLookup.hasMatchingScore(2, "speedmedal", "Silver", db, "English"));
        db.close();
    }
}
