/*
 * Backs a grid of emoji images from two parallel arrays paired by index, so texts and icons need
 * the same length; the count comes from texts. getView reuses the ImageView it is given or builds
 * one, sets that position's image, and attaches a click listener that passes that position's text
 * and icon to DextrIME.commitEmoji. The public constructor leaves texts empty and icons null, so
 * the count is zero and getView is not reached.
 */
package com.rensatia.android.dextrlite.emoji.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.keyboards.DextrIME;

/**
 * A grid page of the emoji panel. Given emoji texts and their images, it shows the images and
 * commits the tapped emoji through DextrIME.commitEmoji.
 */
public class BaseEmojiAdapter extends BaseAdapter {

	protected Context context;
	private String[] texts = new String[0];
	private int[] icons;

	public BaseEmojiAdapter(Context context) {
		this.context = context;
	}

	protected BaseEmojiAdapter(Context context, String[] texts, int[] icons) {
		this(context);
		this.texts = texts;
		this.icons = icons;
	}

	@Override
	public int getCount() {
		return texts.length;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ImageView imageView = (ImageView) convertView;
		if (imageView == null) {
			imageView = new ImageView(context);
			// 10dp in pixels for the current screen; at density 2 that gives 20px padding on the
			// sides and 24px above and below.
			int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
			imageView.setPadding(dp, (int) (dp * 1.2), dp, (int) (dp * 1.2));
			imageView.setAdjustViewBounds(true);
		}
		imageView.setImageResource(icons[position]);
		imageView.setBackgroundResource(R.drawable.emoji_btn_background);
		// The listener is set on every call because a recycled view still holds the listener for
		// its previous position.
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DextrIME.commitEmoji(texts[position], icons[position]);
			}
		});
		return imageView;
	}
}
