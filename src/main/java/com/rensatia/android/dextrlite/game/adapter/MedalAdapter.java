/*
 * Supplies rows for a medal list from the MedalItem list given to the constructor. getView
 * inflates a row only when no recycled view is offered, attaches a MedalViewHolder as its tag, and
 * bindView then fills the row from the item. Items marked visible are drawn at full opacity with
 * type-specific detail rows, while the others show only header, name, points and description,
 * dimmed to 40% when still locked. Medal names get their text color from colorFor, which matches
 * them against the localized tier names.
 */
package com.rensatia.android.dextrlite.game.adapter;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.game.model.MedalItem;

import java.util.List;
import java.util.Locale;

public class MedalAdapter extends BaseAdapter {
	private final Context context;

	private final List<MedalItem> medals;

	public MedalAdapter(Context context, List<MedalItem> medals) {
		this.context = context;
		this.medals = medals;
	}
	
	/**
	 * Returns a color resource id, not a color, which callers resolve with getColor. The match is
	 * an exact String.equals against the localized bronze, gold, silver and platinum strings, so a
	 * name differing in case or spacing falls back to gray, as does null.
	 */
	private int colorFor(String text, View convertView) {
        if (text != null){
        	if (text.equals(convertView.getResources().getString(R.string.bronze))) {
        		return R.color.bronze;
        	} else  if (text.equals(convertView.getResources().getString(R.string.gold))) {
        		return R.color.gold;
        	} else if (text.equals(convertView.getResources().getString(R.string.silver))) {
        		return R.color.silver;
        	} else if (text.equals(convertView.getResources().getString(R.string.platinum))) {
        		return R.color.platinum;
        	} else return R.color.gray;
        } else return R.color.gray;
	}

	/**
	 * Built once per inflated row in getView and read back from the row's tag in bindView.
	 */
	private class MedalViewHolder {
		final RelativeLayout container;
		final ImageView bronzeIcon;
		final ImageView check;
		final TextView points;
		final TextView header;
		final TextView nameText;
		final TextView valueText;
		final TextView labelText;
		final TextView dateValue;
		final TextView description;
		final View itemContainer, dateContainer;

		MedalViewHolder(View convertView) {
			container = (RelativeLayout) convertView.findViewById(R.id.medal_listview_item);
			bronzeIcon = (ImageView) convertView.findViewById(R.id.iv_medals_bronze);
			check = (ImageView) convertView.findViewById(R.id.medal_check);
			points = (TextView) convertView.findViewById(R.id.tv_medal_points);
			header = (TextView) convertView.findViewById(R.id.tv_header);
			nameText = (TextView) convertView.findViewById(R.id.tv_medal_name_bronze);
			valueText = (TextView) convertView.findViewById(R.id.tv_medal_item_value);
			labelText = (TextView) convertView.findViewById(R.id.tv_medal_item_label);
			dateValue = (TextView) convertView.findViewById(R.id.tv_medal_date_value_bronze);
			description = (TextView) convertView.findViewById(R.id.description);
			itemContainer = convertView.findViewById(R.id.medal_item_container);
			dateContainer = convertView.findViewById(R.id.date_container);
		}
	}

	/**
	 * Each branch sets the visibility of the check mark and both detail containers and the row's
	 * opacity, because a recycled row keeps whatever state its previous item left.
	 */
	private void bindView(MedalItem mMedalItem, View convertView) {
		MedalViewHolder holder = (MedalViewHolder) convertView.getTag();
		if (mMedalItem.isVisible()) {
			holder.bronzeIcon.setImageResource(mMedalItem
					.getImageResource());
			holder.points.setText(mMedalItem.getMedalPoints() + "");
			holder.description.setText(mMedalItem.getDescription());
			holder.header.setText(mMedalItem.getTextResource());
			// Shown upper-cased in the default locale; the type 5 branch and cases 1, 2 and 4
			// below replace it with the unchanged name.
			holder.nameText.setText(mMedalItem.getListviewMedal()
					.toUpperCase(Locale.getDefault()));
			holder.nameText.setTextColor(convertView.getResources().getColor(
					colorFor(mMedalItem.getListviewMedal(), convertView)));
			if (mMedalItem.isUnlocked()) {
				holder.check.setVisibility(View.VISIBLE);
			} else {
				holder.check.setVisibility(View.GONE);
			}
			// View.setAlpha exists only from Honeycomb on, so older devices get the same opacity
			// from an AlphaAnimation from 1 to 1 whose fillAfter keeps that value after it ends.
			if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
				final AlphaAnimation alphaAnimation = new AlphaAnimation(1, 1);
				alphaAnimation.setFillAfter(true);
				convertView.startAnimation(alphaAnimation);
				holder.container.setAnimation(alphaAnimation);
			} else {
				holder.container.setAlpha(1.0f);
			}
			// medal types: 1 time, 2 accuracy, 3 bonus, 4 speed, 5 special event
			if (mMedalItem.getMedalType() == 5) {
				// Special event medals show no value or date row.
				holder.itemContainer.setVisibility(View.GONE);
				holder.dateContainer.setVisibility(View.GONE);
				holder.nameText.setText(mMedalItem.getListviewMedal());
			} else if (mMedalItem.getMedalType() == 3){
				holder.itemContainer.setVisibility(View.GONE);
				holder.dateContainer.setVisibility(View.GONE);
				// Bonus medals show the generic bonus medal text instead of their own name.
				holder.nameText.setText(context.getString(R.string.bonus_medal));
			} else {
				// The item's getName value is the argument formatted into the date text shown for
				// every type except 3 and 5.
				String date = convertView.getContext().getString(R.string.date_value_formatter, mMedalItem.getName());
				String labelText = "";
				String valueText = "";	
				// With an empty name, the label and value text stay cleared.
				holder.labelText.setText(labelText);
				holder.valueText.setText(valueText);
				if (!TextUtils.isEmpty(mMedalItem.getListviewMedal())){
					// Only types 1, 2 and 4 fill the label, which gets a " :" suffix, and the
					// value; any other type keeps both blank while the date row is still shown.
					switch(mMedalItem.getMedalType()){
					case 2:
						holder.nameText.setText(mMedalItem.getListviewMedal());
						valueText = convertView.getContext().getString(R.string.accuracy_value_formatter, mMedalItem.getRating());
						labelText = convertView.getContext().getString(R.string.accuracy_ace);
						holder.labelText.setText(labelText+" :");
						holder.valueText.setText(valueText);
						break;
					case 1:
						holder.nameText.setText(mMedalItem.getListviewMedal());
						valueText = convertView.getContext().getString(R.string.time_value_formatter, mMedalItem.getRating());
						labelText = convertView.getContext().getString(R.string.quick_time);
						holder.labelText.setText(labelText+" :");
						holder.valueText.setText(valueText);
						break;
					case 4:
						holder.nameText.setText(mMedalItem.getListviewMedal());
						// Unlike accuracy and time, the speed rating is passed to its formatter as
						// an int.
						valueText = convertView.getContext().getString(R.string.speed_value_formatter, (int)mMedalItem.getRating());
						labelText = convertView.getContext().getString(R.string.super_speed);
						holder.labelText.setText(labelText+" :");
						holder.valueText.setText(valueText);
						break;
					}
				}
				// Shown even when the name is empty, in which case the row holds an empty label
				// and value beside the date.
				holder.itemContainer.setVisibility(View.VISIBLE);
				holder.dateContainer.setVisibility(View.VISIBLE);
				holder.dateValue.setText(date);
			}
		} else {
			// Items not marked visible never show the value or date rows, and their name is shown
			// unchanged rather than upper-cased.
			holder.itemContainer.setVisibility(View.GONE);
			holder.dateContainer.setVisibility(View.GONE);
			holder.bronzeIcon.setImageResource(mMedalItem
					.getImageResource());

			holder.header.setText(mMedalItem.getTextResource());
			holder.nameText.setVisibility(View.VISIBLE);
			holder.nameText.setText(mMedalItem.getListviewMedal());

			holder.nameText.setTextColor(convertView.getResources().getColor(
					colorFor(mMedalItem.getListviewMedal(), convertView)));

			holder.check.setVisibility(View.GONE);

			holder.points.setText(mMedalItem.getMedalPoints() + "");
			holder.description.setText(mMedalItem.getDescription());

			// Unlocked items keep full opacity and locked ones drop to 0.4, using the same
			// pre-Honeycomb animation path as the visible branch.
			if (mMedalItem.isUnlocked()) {
				holder.check.setVisibility(View.VISIBLE);
				if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
					final AlphaAnimation alphaAnimation = new AlphaAnimation(1, 1);
					alphaAnimation.setFillAfter(true);
					convertView.startAnimation(alphaAnimation);
					holder.container.setAnimation(alphaAnimation);
				} else {
					holder.container.setAlpha(1.0f);
				}
			} else {
				holder.check.setVisibility(View.GONE);
				if (Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
					final AlphaAnimation alphaAnimation = new AlphaAnimation(0.4f, 0.4f);
					alphaAnimation.setFillAfter(true);
					convertView.startAnimation(alphaAnimation);
					holder.container.setAnimation(alphaAnimation);
				} else {
					holder.container.setAlpha(0.4f);
				}
			}
		}
	}

	public MedalItem getMedal(int index){
		// A null list yields null; otherwise the index must lie within the list, since List.get
		// throws for out-of-range values.
		return medals == null ? null : medals.get(index);
	}

	@Override
	public int getCount() {
		// A null list reports zero rows, so the list view requests no position that would make
		// getMedal return null for bindView.
		return medals == null ? 0 : medals.size();
	}

	@Override
	public Object getItem(int position) {
		return getMedal(position);

	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if(convertView == null){
			convertView = View.inflate(context, R.layout.listview_medal, null);
			// The holder must be attached here because bindView casts the tag without a null
			// check.
			convertView.setTag(new MedalViewHolder(convertView));
		}
		bindView(getMedal(position), convertView);

		return convertView;
	}

}
