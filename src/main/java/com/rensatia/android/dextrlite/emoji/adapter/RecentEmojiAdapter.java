/*
 * Supplies the recent tab from a list of RecentEmoji rows, drawing each row's icon in an image
 * cell. A tap commits the row's text and icon through DextrIME.commitEmoji; a long press asks
 * DextrIME.removeEmoji to drop the row at that position and then refreshes the grid. Cells are
 * recycled the same way as in the emoticon tab.
 */
package com.rensatia.android.dextrlite.emoji.adapter;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.emoji.recent.RecentEmoji;
import com.rensatia.android.dextrlite.keyboards.DextrIME;

import java.util.ArrayList;

public class RecentEmojiAdapter extends BaseEmojiAdapter {

	private ArrayList<RecentEmoji> entries;
	
	public RecentEmojiAdapter(Context context,ArrayList<RecentEmoji> entries) {

		super(context);
		this.entries = entries;
		
	}

	@Override

	public int getCount() {

		int size;
		try {
			
			// A null list throws here and is caught, so the grid shows no cells instead of
			// failing.
			size = entries.size();
		
		}catch(Exception e) {
			size = 0;
		}
		return size;

	}

	@Override

	public View getView(final int position, final View convertView, final ViewGroup parent) {

		ImageView imageView;

		if (convertView == null) {
			
			imageView = new ImageView(context);
			
			final int dp = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, context.getResources().getDisplayMetrics());
			
			imageView.setPadding(dp, (int) (dp * 1.2), dp, (int) (dp * 1.2));
			
			imageView.setAdjustViewBounds(true);
			
		}

		else {

			imageView = (ImageView) convertView;

		}
		
		// icon holds a drawable resource id as decimal text; parseInt turns it back into the int
		// setImageResource needs.
		imageView.setImageResource(Integer.parseInt(entries.get(position).icon));

		imageView.setBackgroundResource(R.drawable.emoji_btn_background);
		

		imageView.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View view) {
				
				// The entry is read again at click time by position, not kept from when the cell
				// was bound.
				DextrIME.commitEmoji(entries.get(position).text,Integer.parseInt(entries.get(position).icon));
				
			}

		});

		imageView.setOnLongClickListener(new OnLongClickListener(){

			@Override
			public boolean onLongClick(View view) {
				DextrIME.removeEmoji(position);
				// Refreshes cell count and content after the removal; returning true marks the
				// long press as handled so no click follows it.
				RecentEmojiAdapter.this.notifyDataSetChanged();
				return true;
			}
			
		});
		
		


		return imageView;

	}

}
