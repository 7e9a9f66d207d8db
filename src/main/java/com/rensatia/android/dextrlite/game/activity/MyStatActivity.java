/*
 * Stats screen: tab selections from a CustomTabLayout replace the content layout with a
 * StatsFragment for that tab. Each switch is logged with the tab number under "LEVEL_ID". Closing,
 * by the button or the back key, logs a stats-closed event and slides the screen down.
 */
package com.rensatia.android.dextrlite.game.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.analytics.AnalyticsEvents;
import com.rensatia.android.dextrlite.analytics.AnalyticsLogger;
import com.rensatia.android.dextrlite.game.base.BaseFragmentActivity;
import com.rensatia.android.dextrlite.game.medals.StatsFragment;
import com.rensatia.android.dextrlite.game.view.CustomTabLayout;

public class MyStatActivity extends BaseFragmentActivity implements View.OnClickListener, CustomTabLayout.TabSelectionListener {

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_my_stat);
		CustomTabLayout ct = (CustomTabLayout) findViewById(R.id.custom_tab);
		findViewById(R.id.content_layout);
		ImageButton closeButton = (ImageButton) findViewById(R.id.ib_stats_screen_close_button);

		closeButton.setOnClickListener(this);
		ct.setTabListener(this);
	}
    
	@Override
	public void onBackPressed() {
		// Back logs the same closed event as closeScreen, after super.onBackPressed has already
		// begun finishing the activity.
		super.onBackPressed();
        AnalyticsLogger.logEvent(AnalyticsEvents.GameEvents.myStatsScreenClosed, null);
		finish();
		overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.ib_stats_screen_close_button:
            closeScreen();
			break;
		}
	}

	@Override
	public void onTabSelected(int tab) {
        Bundle bundle = new Bundle();
        // CustomTabLayout already numbers the tabs 1 to 3, as the level ids are.
        bundle.putInt("LEVEL_ID", tab);
        // The analytics event is sent before the fragment swap, on every tab selection including
        // repeats of the same tab.
        AnalyticsLogger.logEvent(AnalyticsEvents.GameEvents.myStatsScreenTabSwitched, bundle);
		switchFragment(R.id.content_layout, StatsFragment.newInstance(tab), true);
	}


    /**
     * Used only by the close button; the event name matches the one sent on back.
     */
    private void closeScreen() {
        AnalyticsLogger.logEvent(AnalyticsEvents.GameEvents.myStatsScreenClosed, null);
        finish();
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }
}
