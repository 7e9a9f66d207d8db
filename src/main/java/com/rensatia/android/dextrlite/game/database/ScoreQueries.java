package com.rensatia.android.dextrlite.game.database;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.provider.BaseColumns;

/**
 * An utility class to search/query database for several medals/scores.
 */
public class ScoreQueries {

    /** Abstraction class to search the database for an existing medal/achivement. */
    public static class ScoreLookup implements BaseColumns {
        /**
         * Returns true only when a row for this level and language holds value in the given
         * column. Only the first matching row is read, so duplicate rows give the same answer.
         */
        public static boolean hasMatchingScore(int gameLevel,
                String column, String value, SQLiteDatabase database, String language) {

            // Initialize the returned value to false as default
            boolean hasMedal = false;

            // Search/Query the database with the supplied parameters
            @SuppressWarnings("ResourceType")
            Cursor cursor = database.query("gamescoretable",
                    new String[] {column},
                    "gamelevel = ? AND " + column + " = ? AND languagename = ?",
                    new String[] {String.valueOf(gameLevel), value, language},
                    null, null, null);

            // Process the returned cursor if it's not null
            if(cursor != null) {
                /* Move the cursor to the first medal/row, and make sure the cursor's not empty, if
                   all criteria are fulfilled, then the requested data does exist in the
                   database, thus, medal has been earned. Otherwise, the medal will not be returned
                   and the initialized/default value (false) will be returned by this method*/
                if(cursor.moveToFirst()) {
                    // The projection holds just this column, so the index looks it up among that
                    // one column.
                    String dbValue = cursor.getString(cursor.getColumnIndex(column));
                    // The SQL "=" already matched the bound value, so a NULL column never reaches
                    // here. This check also accepts a match that differs only in letter case.
                    if(dbValue.equalsIgnoreCase(value)) {
                        hasMedal = true;
                    }
                }
                // Closed on both the empty and non-empty path. The cursor is not closed if query
                // or getString throws.
                cursor.close();
            }
            return hasMedal;
        }

    }
}
