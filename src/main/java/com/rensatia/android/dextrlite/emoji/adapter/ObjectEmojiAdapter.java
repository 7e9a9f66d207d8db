/*
 * Supplies the objects page to BaseEmojiAdapter as four emoji texts paired by index with four
 * drawables.
 */
package com.rensatia.android.dextrlite.emoji.adapter;

import android.content.Context;

import com.rensatia.android.dextr.R;

/** The emoji panel's objects page. */
public class ObjectEmojiAdapter extends BaseEmojiAdapter {

	private static final String[] TEXTS = { "\u260E", "\u2709", "\u270F", "\u231A" };
	/**
	 * Entry i here must be the image for TEXTS entry i, because the base class reads both arrays
	 * by the same position.
	 */
	private static final int[] ICONS = { R.drawable.emoji_u260e, R.drawable.emoji_u2709, R.drawable.emoji_u270f, R.drawable.emoji_u231a };

	public ObjectEmojiAdapter(Context context) {
		super(context, TEXTS, ICONS);
	}
}
