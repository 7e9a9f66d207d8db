/*
 * Creates and versions the SQLite file recentlyUsed.db, which holds one recent table of text, icon
 * and use count keyed by _id.
 */
package com.rensatia.android.dextrlite.emoji.recent;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class RecentEmojiDbHelper extends SQLiteOpenHelper {

	public RecentEmojiDbHelper(Context context) {
		super(context,"recentlyUsed.db",null,1);
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE recent("
				+ "_id"
				+ " INTEGER PRIMARY KEY,"
				+ "text"
				+ " TEXT,"
				+ "icon"
				+ " TEXT,"
				+ "count"
				+ " INTEGER)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Any version change discards all stored entries and rebuilds an empty table.
		db.execSQL("DROP TABLE IF EXISTS recent");
		onCreate(db);
	}
	
	
}
