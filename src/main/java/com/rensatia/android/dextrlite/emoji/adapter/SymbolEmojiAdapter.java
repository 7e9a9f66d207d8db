/*
 * Supplies the symbols page to BaseEmojiAdapter as four emoji texts paired by index with four
 * drawables.
 */
package com.rensatia.android.dextrlite.emoji.adapter;

import android.content.Context;

import com.rensatia.android.dextr.R;

/** The emoji panel's symbols page. */
public class SymbolEmojiAdapter extends BaseEmojiAdapter {

	private static final String[] TEXTS = { "\u2764", "\u2714", "\u2716", "\u2757" };
	/**
	 * Entry i here must be the image for TEXTS entry i, because the base class reads both arrays
	 * by the same position.
	 */
	private static final int[] ICONS = { R.drawable.emoji_u2764, R.drawable.emoji_u2714, R.drawable.emoji_u2716, R.drawable.emoji_u2757 };

	public SymbolEmojiAdapter(Context context) {
		super(context, TEXTS, ICONS);
	}
}
