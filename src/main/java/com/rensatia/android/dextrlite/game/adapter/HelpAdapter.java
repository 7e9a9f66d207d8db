/*
 * Supplies rows for a help list backed by MedalDefinition items: setItems stores the list and
 * tells the attached list view to refresh, getView inflates a row only when no recycled view is
 * offered, and bindView fills it. createView looks up each child view once and keeps them in a
 * HelpViewHolder stored as the row's tag, which bindView reads back. Until setItems is called the
 * adapter reports zero rows.
 */
package com.rensatia.android.dextrlite.game.adapter;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.game.model.MedalDefinition;

import java.util.ArrayList;

public class HelpAdapter extends BaseAdapter {

	/**
	 * Holds a row's child views so a recycled row is rebound without repeating the findViewById
	 * lookups.
	 */
	public static class HelpViewHolder {
		ImageView icon;
		TextView question;
		TextView answer;
		TextView answerHint;
		ImageView sampleImage;
	}

	private final LayoutInflater inflater;

	/**
	 * Null until setItems is called; getCount and getItem treat null as an empty list.
	 */
	private ArrayList<MedalDefinition> items;

	public HelpAdapter(Context context) {
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	private View createView(int position) {
		View helpView = inflater.inflate(R.layout.listview_help, null);
		HelpViewHolder holder = new HelpViewHolder();
		holder.icon = (ImageView) helpView.findViewById(R.id.iv_question_icon);
		holder.question = (TextView) helpView.findViewById(R.id.tv_question);
		holder.answer = (TextView) helpView.findViewById(R.id.tv_answer);
		holder.answerHint = (TextView) helpView
				.findViewById(R.id.tv_answer_hint);
		holder.sampleImage = (ImageView) helpView
				.findViewById(R.id.iv_sample_image);
		helpView.setTag(holder);
		return helpView;
	}

	private void bindView(int position, View view) {
		HelpViewHolder holder = (HelpViewHolder) view.getTag();
		MedalDefinition item = items.get(position);
		String answer = item.getSubtitle();
		holder.question.setText(item.getTitle());
		// The subtitle is parsed as HTML, so markup in it is rendered as styled text rather than
		// shown literally.
		holder.answer.setText(Html.fromHtml(answer));
		// The item's points value is passed as the drawable resource id for the icon.
		holder.icon.setImageResource(item.getPoints());
		// Both branches set visibility, so a recycled row never keeps the hint of its previous
		// item.
		if (!TextUtils.isEmpty(item.getDescription())) {
			holder.answerHint.setVisibility(View.VISIBLE);
			holder.answerHint.setText(item.getDescription());
		} else {
			holder.answerHint.setVisibility(View.GONE);
		}
		// A count of 0 means no sample image; any other count is used as a drawable resource id.
		if (item.getCount() != 0) {
			holder.sampleImage.setImageResource(item.getCount());
			holder.sampleImage.setVisibility(View.VISIBLE);
		} else {
			holder.sampleImage.setVisibility(View.GONE);
		}
	}

	public void setItems(ArrayList<MedalDefinition> list) {
		this.items = list;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return items != null ? items.size() : 0;
	}

	@Override
	public Object getItem(int position) {
		return (items != null ? items.get(position) : null);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent){
		if (convertView == null) {
			convertView = createView(position);
		}
		bindView(position, convertView);
		return convertView;
	}

}
