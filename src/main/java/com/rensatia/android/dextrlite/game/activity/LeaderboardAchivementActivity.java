/*
 * Opens Google Play Games leaderboards and achievements for one level, using the shared
 * GoogleApiClient held by DextrApplication. The level comes from the "LEVEL_ID" extra and, through
 * GameHelper, selects which total-score, speed or time leaderboard id is opened. If no shared
 * client exists, a sign-in-failed alert appears on resume and its OK button finishes the screen.
 * If a games screen returns RESULT_RECONNECT_REQUIRED, the shared client is cleared before
 * leaving.
 */
package com.rensatia.android.dextrlite.game.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.DextrApplication;
import com.rensatia.android.dextrlite.game.StringFormatter.GameHelper;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.games.GamesActivityResultCodes;

public class LeaderboardAchivementActivity extends Activity implements View.OnClickListener {

	private GoogleApiClient apiClient;
	/**
	 * Defaults to 1 when the starting intent has no "LEVEL_ID" extra.
	 */
	private int levelId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leaderboard_achivement);				
		Button tsLeaderboardButton = (Button) findViewById(R.id.bt_view_leaderboard_total_score);
		Button speedLeaderboardButton = (Button) findViewById(R.id.bt_view_leaderboard_speed);
		Button timeLeaderboardButton = (Button) findViewById(R.id.bt_view_leaderboard_time);
		Button achivementButton = (Button) findViewById(R.id.bt_view_achivement);
		
		tsLeaderboardButton.setOnClickListener(this);
		speedLeaderboardButton.setOnClickListener(this);
		timeLeaderboardButton.setOnClickListener(this);
		achivementButton.setOnClickListener(this);
		
		levelId = getIntent().getIntExtra("LEVEL_ID", 1);
		
		// Read only once here, so a client set on DextrApplication later is not seen by this
		// instance.
		apiClient = DextrApplication.getGoogleApiClient();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Checked on every resume. The alert cannot be cancelled, so its OK button, which finishes
		// the activity, is the only way out.
		if(apiClient == null) {
			AlertDialog.Builder alertDialog = new AlertDialog.Builder(this).setMessage(getString(R.string.sign_in_failed))
					.setCancelable(false)
					.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							finish();
						}
				});
			alertDialog.create().show();
		}
	}

	/**
	 * Leaderboard screens use request code 0 and achievements use 1. onActivityResult ignores the
	 * request code and reacts only to the result code.
	 */
	private void showTotalScoreLeaderboard() {
		startActivityForResult(Games.Leaderboards.getLeaderboardIntent(apiClient, 
				GameHelper.getScoreLeaderboardId(levelId, this)), 0);
	}
	
	private void showSpeedLeaderboard() {
		startActivityForResult(Games.Leaderboards.getLeaderboardIntent(apiClient, 
						GameHelper.getSpeedLeaderboardId(levelId, this)), 0);
	}
	
	private void showTimeLeaderboard() {
		startActivityForResult(Games.Leaderboards.getLeaderboardIntent(apiClient, 
                GameHelper.getTimeLeaderboardId(levelId, this)), 0);
	}
	
	private void showAchievements() {
		startActivityForResult(Games.Achievements.getAchievementsIntent(apiClient), 1);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		// Any other result code, including a normal return, needs no action.
		if (resultCode == GamesActivityResultCodes.RESULT_RECONNECT_REQUIRED) {
            // the games connection is no longer usable: drop the shared client and leave
            AlertDialog.Builder alertDialog = new AlertDialog.Builder(this).setMessage(getString(R.string.sign_in_failed))
            		.setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Clearing the shared client makes every screen that reads
							// DextrApplication.getGoogleApiClient() treat the player as not connected.
							DextrApplication.setGoogleApiClient(null);
							finish();
						}
					});
            alertDialog.create().show();
            
        
		}
	}


	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.bt_view_leaderboard_speed:
			showSpeedLeaderboard();
			break;
		case R.id.bt_view_leaderboard_total_score:
			showTotalScoreLeaderboard();
			break;
		case R.id.bt_view_leaderboard_time:
			showTimeLeaderboard();
			break;
		case R.id.bt_view_achivement:
			showAchievements();
			break;
		}
	}

}
