/*
 * Edits the suggestion-bar ListPreference through two radio buttons and a confirm button. onCreate
 * loads the on/off values from resources and checks the radio whose value equals the current one
 * exactly. Confirm stores the value, sets a matching title, sends an analytics event and
 * dismisses. The description text depends on PurchaseChecker.isPurchased: paid installs see one
 * resource string and free installs another, each converted through GameHelper.
 */
package com.rensatia.android.dextrlite.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.analytics.TrackerManager;
import com.rensatia.android.dextrlite.game.StringFormatter.GameHelper;
import com.rensatia.android.dextrlite.inapp.PurchaseChecker;

class SuggestionBarDialog extends Dialog implements
		View.OnClickListener {

	/**
	 * Both preference and context are final, so each dialog edits exactly one preference for its
	 * whole life.
	 */
	private final ListPreference preference;
	private RadioButton onButton;
	private RadioButton offButton;
	private final Context context;
	private String onValue = "On";
	private String offValue = "Off";

	public SuggestionBarDialog(Context context, ListPreference pref) {
		super(context);
		this.context = context;
		preference = pref;
	}

	public void onClick(View v) {

		if (v.getId() == R.id.bt_usageTracking) {
			String value = onValue;
			String state;
			// Only the off radio decides the value. With neither radio checked, the on value is
			// stored.
			if (offButton.isChecked()) {
				value = offValue;
				preference
						.setTitle(context.getResources().getString(
								R.string.suggestion_bar_off_entries));
				state = "Off";
			} else {
				preference
						.setTitle(context.getResources().getString(
								R.string.suggestion_bar_on_entries));
				// The analytics label stays "On" or "Off" whatever the localized value is.
				state = "On";
			}
			preference.setValue(value);
			TrackerManager.sendEvent(
					"Dextr Suggestions",
					"Suggestion Bar",
					state, 0, context);
			dismiss();

		} else {
			// Radio clicks land here. The clicked radio is checked and the other cleared, so at
			// most one stays checked.
			onButton.setChecked(v.getId() == R.id.usageTrackOn);
			offButton.setChecked(v.getId() == R.id.usageTrackOff);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Requested before super.onCreate and before setContentView, so the dialog shows without a
		// title bar.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		onValue = context.getResources().getString(
				R.string.suggestion_bar_on_value);
		offValue = context.getResources().getString(
				R.string.suggestion_bar_off_value);
	
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.suggestionbar_dialog);

		onButton = (RadioButton) findViewById(R.id.usageTrackOn);
		if (null != onButton) {
			onButton.setOnClickListener(this);
			// compareTo is case-sensitive, so only an exact match checks a radio. A value that
			// matches neither leaves both unchecked.
			onButton.setChecked(((preference.getValue())
					.compareTo(onValue)) == 0);
		}

		offButton = (RadioButton) findViewById(R.id.usageTrackOff);
		if (null != offButton) {
			offButton.setOnClickListener(this);
			offButton.setChecked(((preference.getValue()
					.compareTo(offValue)) == 0));
		}

		Button button = (Button) findViewById(R.id.bt_usageTracking);
		if (null != button) {
			button.setOnClickListener(this);
		}
		TextView tv = (TextView) findViewById(R.id.tv_suggestion_bar_description);
		// according to paid/free display text
		if (PurchaseChecker.isPurchased(getContext())) {
			// The paid wording is shown when the purchase check passes; otherwise the free wording
			// is shown.
			tv.setText(GameHelper.toSpannedString(getContext()
					.getResources()
					.getString(
							R.string.pref_suggestions_bar_whatis_paid)));
		} else {
			tv.setText(GameHelper.toSpannedString(getContext()
					.getResources()
					.getString(
							R.string.pref_suggestions_bar_whatis_free)));
		}
	}
}
