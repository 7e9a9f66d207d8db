/*
 * Reads and writes recently used emoji in the recent table through RecentEmojiDbHelper. open must
 * run before any other method, since db is assigned only there; close releases the helper's
 * connection. The write methods swallow their exceptions, so callers see no error from a failed
 * insert, update or delete, and addEntry then returns null.
 */
package com.rensatia.android.dextrlite.emoji.recent;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class RecentEmojiStore {
	
	private SQLiteDatabase db;
	private RecentEmojiDbHelper helper;
	/**
	 * readEntry reads columns by index 0 to 3, so it depends on this order.
	 */
	private String[] columns = new String[]{
			"_id",	
			"text",
			"icon",
			"count"
	};
	
	
	private RecentEmoji readEntry(Cursor cursor) {
		
		RecentEmoji entry = new RecentEmoji();
		
		entry.rowId = cursor.getLong(0);
		
		entry.text = cursor.getString(1);
		
		entry.icon = cursor.getString(2);
	
		entry.count = cursor.getLong(3);
		
		return entry;
		
	}
	
	public RecentEmoji addEntry(String text,String icon) {
		
		
		RecentEmoji entry = null;
		try {
			
			
			ContentValues values = new ContentValues();
			
			values.put("text", text);
			
			values.put("icon", icon);
			
			values.put("count", 0);
			
			
			// insert returns the new row id, or -1 on failure; the query then finds no row,
			// readEntry throws on the empty cursor and the catch returns null.
			long index = db.insert("recent", null, values);

			Cursor c = db.query("recent",columns,"_id = "+index,null,null,null,null);
			
			c.moveToFirst();
			
			entry = readEntry(c);
			
			c.close();
		}catch(Exception e) {
			entry = null;
		}
		
		return entry;
		
	}
	
	public RecentEmojiStore(Context context) {
		this.helper = new RecentEmojiDbHelper(context);
	}
	
	public void open() throws SQLException {
		this.db = helper.getWritableDatabase();
	}
	
	public void remove(long id) {
		
		try {
				
			db.delete("recent", "_id = "+id, null);
			
		
		}catch(Exception e) {
			
		}
	}
	
	
	public void incrementCount(String icon) {
		
		try {
				
			// Only the first row with this icon is updated; if none exists, readEntry throws on
			// the empty cursor and the increment is skipped silently.
			Cursor c = db.query("recent", columns, "icon = ?", new String[]{icon}, null, null, null);
			
			c.moveToFirst();
			
			RecentEmoji entry;
			try {
				entry = readEntry(c);
			} finally {
				c.close();
			}
			
			ContentValues values = new ContentValues();
			
			values.put("text", entry.text);
			values.put("icon", entry.icon);
			// Text and icon are written back unchanged with the raised count, e.g. a count of 4
			// becomes 5.
			values.put("count", entry.count+1);
			
			db.update("recent", values, "_id="+entry.rowId, null);
		
		}catch(Exception e) {
			
		}
		
	}
	
	public void close() {
		helper.close();
	}
	
	// returns the most used entries and deletes every row beyond the first 60
	public List<RecentEmoji> getEntries() {
		
		List<RecentEmoji> entries = new ArrayList<RecentEmoji>();
		
		// Sorts by count, highest first; ties come back in no defined order.
		Cursor c = db.query("recent",columns,null,null,null,null,"count * 1 DESC");
		
		c.moveToFirst();
		
		while(!c.isAfterLast()) {
			
			// Positions start at 0, so 60 rows are returned and the 61st onward are deleted while
			// the cursor is still open.
			if(c.getPosition()>=60) {
				
				remove(c.getLong(0));
				
			}else {
				
				RecentEmoji entry = readEntry(c);
				
				entries.add(entry);
				
			}
			
			c.moveToNext();
			
			
		}
		
		c.close();
		
		
		return entries;
		
	}
	
	
}
