/*
 * Edits the usage-tracking ListPreference through two radio buttons and a confirm button, and
 * keeps a dependent preference in sync with it. Confirm stores the chosen value and formats it
 * into the preference title. It then enables the dependent preference only when tracking is on,
 * and dismisses. The dialog body is an HTML asset that is read into a string and loaded into a
 * WebView built in code. That WebView is added to the layout's scroll view.
 */
package com.rensatia.android.dextrlite.settings;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.ScrollView;

import com.rensatia.android.dextr.R;

import java.io.IOException;
import java.io.InputStream;

public class UsageTrackingDialog extends Dialog implements
		android.view.View.OnClickListener {

	private Context context;
	private Preference dependentPreference;
	private ListPreference preference;
	private RadioButton onButton;
	private RadioButton offButton;

	private String onValue;
	private String offValue;

	public UsageTrackingDialog(Context context, ListPreference preference,
			Preference dependentPref) {
		super(context);
		this.dependentPreference = dependentPref;
		this.context = context;
		this.preference = preference;
		// Values are resolved in the constructor, so they are ready before onCreate compares them
		// with the stored value.
		onValue = this.context.getResources().getString(
				R.string.pref_usage_tracking_value_on);
		offValue = this.context.getResources().getString(
				R.string.pref_usage_tracking_value_off);
	}

	@Override
	public void onClick(View v) {

		if (v.getId() == R.id.bt_usageTracking) {
			String value = onValue;			
			if (offButton.isChecked()) {
				value = offValue;
			}
			preference.setValue(value);
			// The stored value is passed as a format argument and substituted into the title
			// resource.
			preference.setTitle(context.getResources().getString(
					R.string.pref_key_usage_tracking_title,
					preference.getValue()));
			// The dependent preference is enabled only when the on value is stored. For example,
			// choosing off disables it immediately.
			dependentPreference.setEnabled(null != value
					&& value.equals(onValue));
			dismiss();

		} else {
			onButton.setChecked(v.getId() == R.id.usageTrackOn);
			offButton.setChecked(v.getId() == R.id.usageTrackOff);
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Requested after super.onCreate but before setContentView, as Android requires for window
		// features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.usage_tracking_dialog);

		onButton = (RadioButton) findViewById(R.id.usageTrackOn);
		if (null != onButton) {
			onButton.setOnClickListener(this);
			// compareTo is exact and case-sensitive. A stored value matching neither string leaves
			// both radios unchecked.
			onButton.setChecked(((preference.getValue())
					.compareTo(onValue)) == 0);
		}

		offButton = (RadioButton) findViewById(R.id.usageTrackOff);
		if (null != offButton) {
			offButton.setOnClickListener(this);
			offButton
					.setChecked(((preference.getValue().compareTo(offValue)) == 0));
		}

		Button button = (Button) findViewById(R.id.bt_usageTracking);
		if (null != button) {
			button.setOnClickListener(this);
		}

		// The WebView is created in code and attached only if the scroll view exists. Without that
		// view, the page loads but is never shown.
		WebView web = new WebView(this.getContext());
		web.setVerticalScrollBarEnabled(false);
		ScrollView sv = (ScrollView) findViewById(R.id.scroll_usageTracking);
		if (null != sv) {
			sv.addView(web);
		}
		try {
			InputStream is = this.getContext().getAssets()
					.open("usagetracking.html");
			// The buffer is sized by available(), filled with one read, and decoded using the
			// platform default charset.
			byte[] b = new byte[is.available()];
			is.read(b);
			is.close();
			String s = new String(b);
			web.loadData(s, "text/html", "UTF-8");
		} catch (IOException e) {
			e.printStackTrace();
		}

		// This button goes to the same onClick handler as the radios and the confirm button.
		Button tv = (Button) findViewById(R.id.btn_agree);
		if (null != tv) {
			tv.setOnClickListener(this);
		}
	}
}
