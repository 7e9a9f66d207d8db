/*
 * Supplies the nature page to BaseEmojiAdapter as four emoji texts paired by index with four
 * drawables.
 */
package com.rensatia.android.dextrlite.emoji.adapter;

import android.content.Context;

import com.rensatia.android.dextr.R;

/** The emoji panel's nature page. */
public class NatureEmojiAdapter extends BaseEmojiAdapter {

	private static final String[] TEXTS = { "\u2600", "\u2601", "\u26C4", "\u2744" };
	/**
	 * Entry i here must be the image for TEXTS entry i, because the base class reads both arrays
	 * by the same position.
	 */
	private static final int[] ICONS = { R.drawable.emoji_u2600, R.drawable.emoji_u2601, R.drawable.emoji_u26c4, R.drawable.emoji_u2744 };

	public NatureEmojiAdapter(Context context) {
		super(context, TEXTS, ICONS);
	}
}
