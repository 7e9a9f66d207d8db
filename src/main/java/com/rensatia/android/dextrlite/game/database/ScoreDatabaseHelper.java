package com.rensatia.android.dextrlite.game.database;

import android.content.Context;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * A class to manage the game scores database creation and version management.
 */
public class ScoreDatabaseHelper extends SQLiteOpenHelper {

    public ScoreDatabaseHelper(Context context) {
        // Version 3: raising this number makes onUpgrade run with the old version. onCreate must
        // build the same schema that the upgrade steps reach.
        super(context, "gamescore.db", null, 3);
    }

    /**
     * This method is called when database is created for the first time.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        // A fresh install creates both tables at the current version here and never goes through
        // onUpgrade. So any new column or table must be added both here and in onUpgrade.
        try {
            // build the complete query to create a new table
            String newTableQueryString = "CREATE TABLE IF NOT EXISTS " +
                    "gamescoretable" + " " +
                    "(" +
                    "_id" + " INTEGER PRIMARY KEY " + "AUTOINCREMENT," +
                    "date" + " TEXT," +
                    "currenttime" + " TEXT," +
                    "gamelevel" + " INTEGER," +
                    "original_time" + " REAL," +
                    "total_typos" + " INTEGER," +
                    "corrected_typos" + " INTEGER," +
                    "speed" + " INTEGER," +
                    "speedmedal" + " TEXT," +
                    "speedpoints" + " INTEGER," +
                    "accuracy" + " REAL," +
                    "accuracymedal" + " TEXT," +
                    "accuracypoints" + " INTEGER," +
                    "time" + " REAL," +
                    "timemedal" + " TEXT," +
                    "timepoints" + " INTEGER," +
                    "tenacitymedal" + " TEXT," +
                    "tenacitypoints" + " INTEGER," +
                    "facebooksharecount" + " INTEGER," +
                    "twittersharecount" + " INTEGER," +
                    "bonusmedal" + " TEXT," +
                    "bonuspoints" + " INTEGER," +
                    "totalpoints INTEGER," +
                    "languagename" + " TEXT NULL" +
                    " );";

            // build the complete query to create a new favourites table
            String favouritesTableString = "CREATE TABLE IF NOT EXISTS " +
                    "favouritestable" + " " +
                    "(" +
                    "_id" + " " + "INTEGER" + " PRIMARY KEY," +
                    "favouritekey" + " TEXT," +
                    "favouritetext" + " TEXT" +
                    ");";

            // execute the game score table SQL query
            db.execSQL(newTableQueryString);
            // execute the favourites table SQL query
            db.execSQL(favouritesTableString);

        }catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * This method is called when database version is upgraded to latest one
     * like version 2 to 3 etc.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // Version 1 databases lack languagename. This runs before the next block, so a 1 to 3
        // upgrade gets both the column and the favourites table.
        if(oldVersion == 1 && newVersion > oldVersion) {
            db.execSQL("ALTER TABLE " + "gamescoretable" + " ADD COLUMN " + "languagename" +
                    " TEXT");
        }
        // Version 2 and older lack the favourites table. IF NOT EXISTS makes a repeat harmless.
        // The definition must stay identical to the one in onCreate.
        if(oldVersion <= 2 && newVersion > oldVersion) {
            // build the complete query to create a new favourites table
            String favouritesTableString = "CREATE TABLE IF NOT EXISTS " +
                "favouritestable" + " " +
                "(" +
                "_id" + " " + "INTEGER" + " PRIMARY KEY," +
                "favouritekey" + " TEXT," +
                "favouritetext" + " TEXT" +
                ");";

            // execute the favourites table SQL query
            db.execSQL(favouritesTableString);

        }
    }
}
