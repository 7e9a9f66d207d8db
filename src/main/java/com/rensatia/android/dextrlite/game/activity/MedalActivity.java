/*
 * Medals screen: a CustomTabLayout reports the selected tab, and each selection swaps a new
 * MedalsFragment for that tab into the content layout through BaseFragmentActivity.switchFragment.
 * Both the close button and the back key log a medal-screen-closed event and leave with a
 * slide-down animation.
 */
package com.rensatia.android.dextrlite.game.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.analytics.AnalyticsEvents;
import com.rensatia.android.dextrlite.analytics.AnalyticsLogger;
import com.rensatia.android.dextrlite.game.base.BaseFragmentActivity;
import com.rensatia.android.dextrlite.game.medals.MedalsFragment;
import com.rensatia.android.dextrlite.game.view.CustomTabLayout;

public class MedalActivity extends BaseFragmentActivity implements View.OnClickListener, CustomTabLayout.TabSelectionListener {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_medal);
		CustomTabLayout ct = (CustomTabLayout) findViewById(R.id.custom_tab_medal);
		findViewById(R.id.content_layout);
		ImageButton closeButton = (ImageButton) findViewById(R.id.ib_stats_screen_close_button);
		
		closeButton.setOnClickListener(this);
		ct.setTabListener(this);
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed has already begun finishing the activity. The closed event is logged
		// afterwards, so back sends the same event as the close button.
		super.onBackPressed();
        logScreenClosed();
		finish();
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
	}
	
	@Override
	public void onClick(View view) {
		switch(view.getId()) {
		case R.id.ib_stats_screen_close_button:
			closeScreen();
			break;
		}
			
	}

	@Override
	public void onTabSelected(int tab) {
		// A new fragment instance is built for each selection, keyed only by the tab number.
		switchFragment(R.id.content_layout, MedalsFragment.newInstance(tab), true);
		
	}
	
	private void logScreenClosed() {
        AnalyticsLogger.logEvent(AnalyticsEvents.GameEvents.medalScreenClosed, null);
	}
	
	/**
	 * Shared by the close button only; back has its own path above that logs the same event.
	 */
	private void closeScreen() {
        logScreenClosed();
		finish();
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
	}
}
