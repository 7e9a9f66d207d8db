/*
 * Hosts two tabs that each embed a whole activity, one listing installed add-ons and one listing
 * add-ons to download, and opens on the tab index passed in the "tab_id" extra. The
 * "installation_flow" extra decides whether a Next button is shown and where Back leads: to the
 * home screen step during installation, otherwise back to the settings screen. A new intent
 * delivered to a running instance tears down and rebuilds both tabs, then selects the newly
 * requested tab.
 */
package com.rensatia.android.dextrlite.settings;

import android.app.TabActivity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TabHost;
import android.widget.TextView;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.install.activity.HomeScreenStepActivity;

/**
 * AddOnTabActivity shows the installed add-ons and the add-ons available for download in two tabs.
 * During the installation flow it also offers a button to continue to the home screen step.
 */

public class AddOnTabActivity extends TabActivity implements View.OnClickListener {

	/**
	 * Read from the starting intent in onCreate and never updated by onNewIntent, so a later
	 * intent cannot switch the flow mode.
	 */
	private boolean	installationFlow;

	/**
	 * Inflated without a parent, so the indicator view takes no layout params from the tab widget
	 * until the TabHost adds it.
	 */
	private View createTabView(final Context context, final int textRes) {
		View view = LayoutInflater.from(context).inflate(R.layout.add_on_tab_layout, null);
		TextView tv = (TextView) view.findViewById(R.id.textView);
		tv.setText(textRes);
		return view;
	}

	private void addTabSpec(TabHost tabHost, String tag, int textId, Intent contentIntent) {
		TabHost.TabSpec spec = tabHost.newTabSpec(tag).setIndicator(this.createTabView(tabHost.getContext(), textId))
				.setContent(contentIntent);
		tabHost.addTab(spec);
	}

	/**
	 * CLEAR_TOP removes activities above an existing home screen step instance, and finish()
	 * removes this screen as well.
	 */
	private void goToHome() {
		Intent intent = new Intent(this, HomeScreenStepActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		this.startActivity(intent);
		finish();
	}

	public void showInstalledTab() {
		// Index 0 is the installed tab, because it is added first in onCreate and onNewIntent.
		getTabHost().setCurrentTab(0);
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();

		// Runs after super.onBackPressed() has already begun finishing this activity, so the
		// follow-up screen is started on top of the finishing one.
		if (installationFlow) {
			goToHome();

		} else {
			Intent intent = new Intent(this, DexterIMESettings.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			//bring back the settings screen
			this.startActivity(intent);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.bt_next:
				goToHome();
				break;

			default:
				break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// With no extra the index is 0, the installed tab; index 1 selects the download tab.
		int currentTab = getIntent().getIntExtra("tab_id", 0);
		installationFlow = getIntent().getBooleanExtra("installation_flow", false);

		setContentView(R.layout.activity_add_tab_on);
		Button next = (Button) findViewById(R.id.bt_next);
		next.setOnClickListener(this);
		if (installationFlow) {
			next.setVisibility(View.VISIBLE);
		} else {
			next.setVisibility(View.GONE);
		}

		TabHost tabHost = getTabHost();
		
		addTabSpec(tabHost, "tab1", R.string.txt_installed, 
				new Intent(this, InstalledAddOnList.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
		addTabSpec(tabHost, "tab2", R.string.txt_download, 
				new Intent(this, DownloadAddOnList.class).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
		tabHost.setCurrentTab(currentTab); //show the requested tab
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Rebuilding recreates both tab content activities, so each list is loaded again; the
		// indicators here are plain strings rather than the inflated views made by createTabView.
		int currentTab = intent.getIntExtra("tab_id", 0); //get the latest tab id

		TabHost tabHost = getTabHost();
		tabHost.setCurrentTab(0);

		tabHost.getTabWidget().removeAllViews();
		tabHost.getTabContentView().removeAllViews();
		tabHost.clearAllTabs();
		
		Intent intent1 = new Intent(this, InstalledAddOnList.class);
		intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		TabHost.TabSpec tabSpec1 = tabHost.newTabSpec("tab1");
		tabSpec1.setIndicator(getResources().getString(R.string.txt_installed)).setContent(intent1);
		
		tabHost.addTab(tabSpec1);

		Intent intent2 = new Intent(this, DownloadAddOnList.class);
		intent2.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
		
		tabHost.addTab(tabHost.newTabSpec("tab2").setIndicator(getResources().getString(R.string.txt_download)).setContent(intent2));
		// The index comes from the new intent, or 0 when it has no "tab_id" extra.
		tabHost.setCurrentTab(currentTab); //actual id
		

	}
}
