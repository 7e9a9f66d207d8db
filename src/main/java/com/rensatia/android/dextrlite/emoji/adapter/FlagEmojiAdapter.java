/*
 * Supplies the flags page to BaseEmojiAdapter as four emoji texts, each written as UTF-16 escapes,
 * paired by index with four drawables.
 */
package com.rensatia.android.dextrlite.emoji.adapter;

import android.content.Context;

import com.rensatia.android.dextr.R;

/** The emoji panel's flags page. */
public class FlagEmojiAdapter extends BaseEmojiAdapter {

	private static final String[] TEXTS = { "\uD83C\uDDEC\uD83C\uDDE7", "\uD83C\uDDFA\uD83C\uDDF8", "\uD83C\uDDEE\uD83C\uDDF3", "\uD83C\uDDEF\uD83C\uDDF5" };
	/**
	 * Entry i here must be the image for TEXTS entry i, because the base class reads both arrays
	 * by the same position.
	 */
	private static final int[] ICONS = { R.drawable.emoji_u1f1ec_1f1e7, R.drawable.emoji_u1f1fa_1f1f8, R.drawable.emoji_u1f1ee_1f1f3, R.drawable.emoji_u1f1ef_1f1f5 };

	public FlagEmojiAdapter(Context context) {
		super(context, TEXTS, ICONS);
	}
}
