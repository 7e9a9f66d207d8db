/*
 * Preference row with its own layout that shows an extra summary line (summary1) taken from
 * setSummaryText, and hides that line when the text is null or empty.
 */
package com.rensatia.android.dextrlite.settings;

import android.content.Context;
import android.preference.Preference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.rensatia.android.dextr.R;

public class ExtendTextPreference extends Preference {

	private CharSequence summaryText = "";

	public ExtendTextPreference(Context context, AttributeSet attrs) {

		super(context, attrs);
		setLayoutResource(R.layout.extendtextpreference);
	}

	/**
	 * Only stores the text; it appears the next time the row is bound.
	 */
	public void setSummaryText(CharSequence summary) {

		summaryText = summary;
	}

	@Override
	protected void onBindView(View view) {

		super.onBindView(view);

		TextView name = (TextView) view.findViewById(R.id.summary1);
		if (summaryText == null || summaryText.equals("")) {
			name.setVisibility(View.GONE);
		} else {
			name.setText(summaryText);
			name.setVisibility(View.VISIBLE);
		}
	}
}
