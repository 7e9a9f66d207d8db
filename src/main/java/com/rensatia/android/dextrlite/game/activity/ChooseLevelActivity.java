/*
 * Shows the level picker and, when a level is tapped, opens the game screen for level 1, 2 or 3,
 * logs the choice to both analytics helpers and then finishes itself. Because it finishes,
 * pressing back from the game does not return here. The close button only finishes with a
 * slide-down. The back key instead reopens the landing page with FLAG_ACTIVITY_CLEAR_TOP. Every
 * click goes through the single onClick switch.
 */
package com.rensatia.android.dextrlite.game.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.analytics.AnalyticsEvents;
import com.rensatia.android.dextrlite.analytics.AnalyticsLogger;
import com.rensatia.android.dextrlite.analytics.TrackerManager;

public class ChooseLevelActivity extends Activity implements View.OnClickListener {

    ImageButton closeButton;
	RelativeLayout levelAButton;
	RelativeLayout levelBButton;
	RelativeLayout levelCButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_choose_level);
		closeButton = (ImageButton) findViewById(R.id.ib_choose_level_close_button);
        levelAButton = (RelativeLayout) findViewById(R.id.level_a_layout);
        levelBButton = (RelativeLayout) findViewById(R.id.level_b_layout);
        levelCButton = (RelativeLayout) findViewById(R.id.level_c_layout);

        closeButton.setOnClickListener(this);
        levelAButton.setOnClickListener(this);
        levelBButton.setOnClickListener(this);
        levelCButton.setOnClickListener(this);
	}

    /**
     * Sends the id as the "LEVEL_ID" int extra, records the choice, then finishes. The slide
     * animation is set right after startActivity so that it applies to this transition.
     */
    private void startGame(int levelId) {
        Intent intent = new Intent(this, GameScreenActivity.class);
        intent.putExtra("LEVEL_ID", levelId);
        startActivity(intent);

        trackLevelChosen(levelId);

        overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
        finish();
    }

    /**
     * Maps the id to a display name: 1 gives "Easy Peasy", 2 "Totally Random" and 3 "World
     * Record". Any other id leaves the name null, and that null is still put in the bundle and
     * sent to both loggers. The id itself is stored as a long under "level".
     */
    private void trackLevelChosen(int levelID){
        Bundle bundle = new Bundle();
        String levelName = null;
        switch(levelID) {
            case 1:
                levelName = "Easy Peasy";
                break;
            case 2:
                levelName = "Totally Random";
                break;
            case 3:
                levelName = "World Record";
                break;
        }
        bundle.putLong("level", levelID);
        bundle.putString(AnalyticsEvents.GameEvents.levelName, levelName);
        AnalyticsLogger.logEvent(AnalyticsEvents.GameEvents.chooseLevel, bundle);
        // send tracker event
        TrackerManager.sendEvent("Dextr Game", "Game Level Chosen", levelName, 0, this);
    }

    /**
     * super.onBackPressed finishes this screen. The landing page is then started with CLEAR_TOP,
     * so activities above an existing landing page in the task are cleared.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        Intent intent = new Intent(this, LandingPageActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed in the switch fall through with no effect.
        switch (v.getId()) {
            case R.id.ib_choose_level_close_button:
                finish();
                overridePendingTransition(R.anim.slide_in_down, R.anim.slide_out_down);
                break;
            case R.id.level_a_layout:
                startGame(1);
                break;
            case R.id.level_b_layout:
                startGame(2);
                break;
            case R.id.level_c_layout:
                startGame(3);
                break;
        }
    }
}
