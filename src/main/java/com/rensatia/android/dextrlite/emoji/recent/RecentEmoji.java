/*
 * Holds one row of the recent table: id, text, icon, use count.
 */
package com.rensatia.android.dextrlite.emoji.recent;

public class RecentEmoji {
	public long rowId;
	public String text;
	public String icon;
	public long count;
}
