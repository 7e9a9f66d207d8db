/*
 * Supplies the places page to BaseEmojiAdapter as four emoji texts paired by index with four
 * drawables.
 */
package com.rensatia.android.dextrlite.emoji.adapter;

import android.content.Context;

import com.rensatia.android.dextr.R;

/** The emoji panel's places page. */
public class PlacesEmojiAdapter extends BaseEmojiAdapter {

	private static final String[] TEXTS = { "\u26EA", "\u26F2", "\u26FA", "\u2708" };
	/**
	 * Entry i here must be the image for TEXTS entry i, because the base class reads both arrays
	 * by the same position.
	 */
	private static final int[] ICONS = { R.drawable.emoji_u26ea, R.drawable.emoji_u26f2, R.drawable.emoji_u26fa, R.drawable.emoji_u2708 };

	public PlacesEmojiAdapter(Context context) {
		super(context, TEXTS, ICONS);
	}
}
