/*
 * Supplies the emoticon tab: one yellow text cell per string in EMOTICONS, and a tap passes that
 * string and the drawable id at the same index in ICONS to DextrIME.commitEmoji. getCount follows
 * EMOTICONS, so ICONS is read only at indices below its length.
 */
package com.rensatia.android.dextrlite.emoji.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.keyboards.DextrIME;

public class EmoticonAdapter extends BaseEmojiAdapter {

	/**
	 * Index i here pairs with index i of ICONS when a cell is tapped.
	 */
	public static final String[] EMOTICONS = new String[] { "=-O", ":-P", ";-)", ":-(", ":-)", ":-!", ":-$", "B-)", ":O", ":-*", ":-D", ":'(", ":-\\", "O:-)", ":-[" };
	
	private static final int[] ICONS = new int[]{R.drawable.emoji_u263a,R.drawable.emoji_u1f60a,R.drawable.emoji_u1f600, R.drawable.emoji_u1f601,
	           R.drawable.emoji_u1f602, R.drawable.emoji_u1f603,
	           R.drawable.emoji_u1f604, R.drawable.emoji_u1f605,
	           R.drawable.emoji_u1f606, R.drawable.emoji_u1f607,
	           R.drawable.emoji_u1f608, R.drawable.emoji_u1f609,
	           R.drawable.emoji_u1f62f, R.drawable.emoji_u1f610,
	           R.drawable.emoji_u1f611, R.drawable.emoji_u1f615,
	           R.drawable.emoji_u1f620,R.drawable.emoji_u1f62c,R.drawable.emoji_u1f621,R.drawable.emoji_u1f622};

	public EmoticonAdapter(final Context context) {

		super(context);
		
	}

	@Override

	public int getCount() {

		return EMOTICONS.length;

	}

	@Override

	public View getView(final int position, final View convertView, final ViewGroup parent) {

		TextView textView;

		if (convertView == null) {
			
			// Padding is set only when a cell is created; recycled cells keep it. 10dp is e.g. 20
			// px at density 2.0, giving 20 px at the sides and 24 px at top and bottom.
			textView = new TextView(context);
			
			final int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
			
			textView.setPadding(dp, (int) (dp * 1.2), dp, (int) (dp * 1.2));
			
		}

		else {

			textView = (TextView) convertView;

		}
		
		// Text, colour, size, background and listener are reapplied on every call because a
		// recycled view may have shown another position.
		textView.setText(EMOTICONS[position]);
		textView.setTextColor(Color.YELLOW);

		textView.setTextSize(16.0f);

		textView.setBackgroundResource(R.drawable.emoji_btn_background);
		

		textView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View view) {
				
				// The listener captures position, so the committed text and icon match this cell's
				// index.
				DextrIME.commitEmoji(EMOTICONS[position],ICONS[position]);
				
			}

		});
	

		return textView;

	}

}
