/*
 * Shows the results screen for a finished game: it loads the just-saved score row from the local
 * score database by its id, shows the current and best time, speed and accuracy, and presents any
 * time, speed, accuracy, tenacity and bonus medals with their points. onCreate binds the views,
 * builds a Play Games client, reads the level and row id from the launching intent and calls
 * loadResults. The display methods that loadResults calls share one cursor and fill fields (medal
 * counts, medal records, score strings, ranks) that later drive the headline text, the share text
 * and the online calls. onStart connects the client when Play Services are available, and
 * onConnected then submits leaderboard scores and unlocks achievements from those fields, so
 * loadResults must have finished first. Buttons lead to sharing, replaying, home, medals, stats
 * and leaderboard screens, and medals and actions are also reported through AnalyticsLogger.
 */
package com.rensatia.android.dextrlite.game.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.DextrApplication;
import com.rensatia.android.dextrlite.analytics.AnalyticsEvents;
import com.rensatia.android.dextrlite.analytics.AnalyticsLogger;
import com.rensatia.android.dextrlite.game.database.ScoreDatabaseHelper;
import com.rensatia.android.dextrlite.game.medal.MedalUtils;
import com.rensatia.android.dextrlite.game.StringFormatter.GameHelper;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.example.games.basegameutils.BaseGameUtils;
import com.google.firebase.crash.FirebaseCrash;

import java.util.Locale;

/**
 * Acts as the click listener for all six buttons and as the connection callback and failure
 * listener for its own GoogleApiClient.
 */
public class CongratulationsActivity extends Activity implements View.OnClickListener,
		GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {
	private final String logTag = this.getClass().getName();
	TextView timerText;
	TextView cpmText;
	TextView accuracyText;
	View currentScoreTimeLayout;
	View currentScoreAccuracyLayout;
	View currentScoreSpeedLayout;
	View bestScoreTimeLayout;
	View bestScoreSpeedLayout;
	View bestScoreAccuracyLayout;
	Button shareButton;
	Button homeButton;
	Button playAgainButton;
	Button myMedalsButton;
	Button myStatsButton;
	Button leaderboardButton;
	ImageView gameLevelIcon;
	ImageView timeMedalImage;
	ImageView accuracyMedalImage;
	TextView timeMedalText;
	TextView accuracyMedalText;
	/**
	 * Level of the finished game, read from the LEVEL_ID extra with a default of 1; it selects the
	 * level icon, the best-score filter, medal thresholds and leaderboard and achievement ids.
	 */
	private int levelId;
	TextView gameLevelName;
	/**
	 * Taken from the totalpoints column of the loaded row; stays 0 when no row is found, and that
	 * 0 is still shown and submitted to the score leaderboard.
	 */
	private int totalPoints = 0;
	TextView totalPointsText;
	/**
	 * Row id read from the COUNT extra (default 1); it is also passed on to the share screen.
	 */
	private long scoreRowId;
	/**
	 * Raw column text of the current time, speed and accuracy, set only by showCurrentScores;
	 * submitScores skips the time and speed submissions while they are still null.
	 */
	private String timeValue;
	private String speedValue;
	private String accuracyValue;
	TextView congratulationText;
	TextView congratulationDescription;
	TextView shareText;
	TextView totalErrorsText;
	TextView timePenaltyText;
	TextView hintText;
	TextView fixedErrorsText;
	/**
	 * First read from the total_mistakes extra, then replaced by the total_typos column when the
	 * row is found, so the extra only counts when no row exists.
	 */
	private int totalMistakes;
	TextView originalTimeText;
	/**
	 * Number of medals of each tier won in this game, incremented at most once by each of the
	 * time, speed, accuracy and tenacity methods, so each count stays between 0 and 4; bonus
	 * medals are not counted. loadResults uses them to pick the headline text.
	 */
	private int platinumCount;
	private int goldCount;
	private int silverCount;
	private int bronzeCount;
	/**
	 * Share rank of the tenacity medal: 7 Platinum, 4 Gold, 2 Silver, 1 Bronze, 0 when none. These
	 * values sit on the same scale as speedMedalPoints and accuracyMedalPoints so buildShareText
	 * can compare all three.
	 */
	private int tenacityMedalRank;
	/**
	 * Localized tier name from the string resources, not raw column text; unlockAchievements maps
	 * it to a tenacity achievement.
	 */
	private String tenacityMedal;
	/**
	 * Raw bonusmedal column text; both the bonus panel and the special achievement are keyed on
	 * it.
	 */
	private String bonusMedal;
	LinearLayout bonusMedalLayout;
	LinearLayout timeMedalContainer;
	LinearLayout accuracyMedalContainer;
	LinearLayout speedMedalContainer;
	LinearLayout tenacityMedalContainer;
	/**
	 * Analytics parameters collected while the screen is built (level, medals, points) and logged
	 * once as the completed event at the end of onCreate.
	 */
	private Bundle extras;
	/**
	 * Play Games client built in onCreate; once connected it is also stored in DextrApplication,
	 * which onResume checks.
	 */
	private GoogleApiClient apiClient;
	/**
	 * Share ranks, not displayed points: speed uses 12, 11, 9, 6 and accuracy 10, 8, 5, 3 for
	 * Platinum down to Bronze, so together with the tenacity ranks every nonzero value is distinct
	 * and maps to one case in buildShareText. An unknown medal name leaves the value at 0.
	 */
	private int speedMedalPoints;
	private int accuracyMedalPoints;
	private int sharePoints;
	private int shareImageResource;
	/**
	 * True while a sign-in resolution started by onConnectionFailed is in progress;
	 * onActivityResult clears it when the result for request code 9001 arrives.
	 */
	private boolean isResolvingError = false;
	/**
	 * Cleared on the first connection failure and never set back to true in this class, so only
	 * the first failure triggers a resolution attempt.
	 */
	private boolean shouldResolve = true;
	/**
	 * Each record is created only when the loaded row exists, so they stay null when no row is
	 * found; buildShareText and unlockAchievements read them.
	 */
	private MedalRecord timeRecord;
	private MedalRecord speedRecord;
	private MedalRecord accuracyRecord;

	/**
	 * One medal category from the score row: the measured value, the medal name from its column
	 * (empty when none) and the points stored for it.
	 */
	private class MedalRecord {
		int value;
		String medal;
		int points;

		/**
		 * @return the value
		 */
		public int getValue() {
			return value;
		}

		/**
		 * @param value
		 *            the value to set
		 */
		public void setValue(int value) {
			this.value = value;
		}

		/**
		 * @param medal
		 *            the medal to set
		 */
		public void setMedal(String medal) {
			this.medal = medal;
		}

		/**
		 * @return the points
		 */
		public int getPoints() {
			return points;
		}

		/**
		 * @param points
		 *            the points to set
		 */
		public void setPoints(int points) {
			this.points = points;
		}

		/**
		 * @return the medal
		 */
		public String getMedal() {
			return medal;
		}
	}

	/**
	 * Maps a bonus medal name to its description by comparing it, ignoring case, with localized
	 * string resources; the repeat-play medals share one template filled with 10, 50, 200 or 500.
	 * Returns an empty string when the name matches none.
	 */
	private String bonusMedalDescription(String medalName) {
		String desc = "";
		if (getString(R.string.welcoming_party_text).equalsIgnoreCase(medalName)) {
			desc = getString(R.string.play_one_time);
		} else if (getString(R.string.comeback_kid).equalsIgnoreCase(medalName)) {
			desc = String.format(getString(R.string.congratulations_x_times_on_this_level), 10);
		} else if (getString(R.string.many_many_happy_return).equalsIgnoreCase(medalName)) {
			desc = String.format(getString(R.string.congratulations_x_times_on_this_level), 50);
		} else if (getString(R.string.heart_of_gold).equalsIgnoreCase(medalName)) {
			desc = String.format(getString(R.string.congratulations_x_times_on_this_level), 200);
		} else if (getString(R.string.star_of_allegiance).equalsIgnoreCase(medalName)) {
			desc = String.format(getString(R.string.congratulations_x_times_on_this_level), 500);
		}
		return desc;
	}

	/**
	 * Must run after setContentView, because every lookup uses the inflated layout; any view id
	 * missing from it leaves its field null and the listener calls below would throw.
	 */
	private void bindViews() {
		timerText = (TextView) this.findViewById(R.id.timer_text_view);
		cpmText = (TextView) this.findViewById(R.id.cpm_text_view);
		accuracyText = (TextView) this.findViewById(R.id.accuracy_text_view);
		currentScoreTimeLayout = findViewById(R.id.current_score_time_layout);
		currentScoreAccuracyLayout = findViewById(R.id.current_score_accuracy_layout);
		currentScoreSpeedLayout = findViewById(R.id.current_score_speed_layout);
		bestScoreTimeLayout = findViewById(R.id.best_score_time_layout);
		bestScoreSpeedLayout = findViewById(R.id.best_score_speed_layout);
		bestScoreAccuracyLayout = findViewById(R.id.best_score_accuracy_layout);
		shareButton = (Button) this.findViewById(R.id.bt_share);
		homeButton = (Button) this.findViewById(R.id.bt_home);
		playAgainButton = (Button) this.findViewById(R.id.bt_play_again);
		myMedalsButton = (Button) this.findViewById(R.id.bt_my_medals);
		myStatsButton = (Button) this.findViewById(R.id.bt_my_stats);
		leaderboardButton = (Button) this.findViewById(R.id.bt_leaderboard_achivement);
		gameLevelIcon = (ImageView) this.findViewById(R.id.game_level_icon);
		timeMedalImage = (ImageView) this.findViewById(R.id.iv_congratulations_medal_time);
		accuracyMedalImage = (ImageView) this.findViewById(R.id.iv_congratulations_medal_accuracy);
		timeMedalText = (TextView) this.findViewById(R.id.tv_congratulations_medal_time);
		accuracyMedalText = (TextView) this.findViewById(R.id.tv_congratulations_medal_accuracy);
		gameLevelName = (TextView) this.findViewById(R.id.game_level_name_text_view);
		totalPointsText = (TextView) this.findViewById(R.id.tv_total_points);
		congratulationText = (TextView) this.findViewById(R.id.tv_congratulation_text);
		congratulationDescription = (TextView) this.findViewById(R.id.tv_congratulation_description);
		shareText = (TextView) this.findViewById(R.id.tv_congratulations_share_text);
		totalErrorsText = (TextView) this.findViewById(R.id.tv_total_errors);
		timePenaltyText = (TextView) this.findViewById(R.id.tv_time_penalty);
		hintText = (TextView) this.findViewById(R.id.tv_hint);
		fixedErrorsText = (TextView) this.findViewById(R.id.tv_fixed_errors);
		originalTimeText = (TextView) this.findViewById(R.id.tv_original_time);
		bonusMedalLayout = (LinearLayout) findViewById(R.id.ll_bonus_medal);
		timeMedalContainer = (LinearLayout) findViewById(R.id.time_medal_container);
		accuracyMedalContainer = (LinearLayout) findViewById(R.id.accuracy_medal_container);
		speedMedalContainer = (LinearLayout) findViewById(R.id.speed_medal_container);
		tenacityMedalContainer = (LinearLayout) findViewById(R.id.tenacity_medal_container);

		// All six buttons share this activity as listener, and onClick dispatches by view id.
		shareButton.setOnClickListener(this);
		playAgainButton.setOnClickListener(this);
		homeButton.setOnClickListener(this);
		myMedalsButton.setOnClickListener(this);
		myStatsButton.setOnClickListener(this);
		leaderboardButton.setOnClickListener(this);
	}

	/**
	 * Fills the accuracy medal panel from the first row of the shared cursor and records the medal
	 * in accuracyRecord, the tier counters, accuracyMedalPoints, the analytics extras and a
	 * separate accuracy medal event. whereClause and whereArgs are not read here.
	 */
	private void showAccuracyMedal(Cursor cursor, String whereClause, String[] whereArgs) {
		ImageView imageView = (ImageView) findViewById(R.id.iv_congratulations_medal_accuracy);
		TextView pointsView = (TextView) findViewById(R.id.tv_congratulations_medal_accuracy_points);
		TextView title = (TextView) findViewById(R.id.tv_congratulations_medal_accuracy);

		// moveToFirst rewinds the cursor that loadResults shares between methods, so the order of
		// the show calls does not affect which row they read; with no row the panel is left as the
		// layout defines it.
		if (cursor.moveToFirst()) {
			accuracyRecord = new MedalRecord();
			int points = cursor.getInt(cursor.getColumnIndex("accuracypoints"));
			accuracyRecord.setValue(cursor.getInt(cursor.getColumnIndex("accuracy")));
			accuracyRecord.setMedal(cursor.getString(cursor.getColumnIndex("accuracymedal")));
			accuracyRecord.setPoints(points);
			// An empty or null accuracymedal means no medal, so the container is hidden and
			// nothing is counted or logged.
			if (!TextUtils.isEmpty(accuracyRecord.getMedal())) {
				accuracyMedalContainer.setVisibility(View.VISIBLE);
				// Names are compared ignoring case; a non-empty name matching none of the four
				// tiers still shows the container and logs the event, but sets no image, counts
				// nothing and leaves accuracyMedalPoints at 0.
				if ("Platinum".equalsIgnoreCase(accuracyRecord.getMedal())) {
					imageView.setImageResource(R.mipmap.medal_my_accuracy_platinum_empty);
					accuracyMedalPoints = 10;
					platinumCount++;

				} else if ("Gold".equalsIgnoreCase(accuracyRecord.getMedal())) {
					imageView.setImageResource(R.mipmap.medal_my_accuracy_gold_empty);
					accuracyMedalPoints = 8;
					goldCount++;
				} else if ("Silver".equalsIgnoreCase(accuracyRecord.getMedal())) {
					imageView.setImageResource(R.mipmap.medal_my_accuracy_silver_empty);
					accuracyMedalPoints = 5;
					silverCount++;
				} else if ("Bronze".equalsIgnoreCase(accuracyRecord.getMedal())) {
					imageView.setImageResource(R.mipmap.medal_my_accuracy_bronze_empty);
					accuracyMedalPoints = 3;
					bronzeCount++;
				}

				// The points shown come from the accuracypoints column; accuracyMedalPoints is
				// used only for share ranking.
				pointsView.setText(String.valueOf(accuracyRecord.getPoints()));
				// The title template is filled with the threshold MedalUtils returns for this
				// level and medal.
				title.setText(String.format(getString(R.string.congratulations_accuracy),
						MedalUtils.getAccuracyThreshold(this, levelId, accuracyRecord.getMedal())));
				Bundle eventValue = new Bundle();
				eventValue.putString(AnalyticsEvents.GameEvents.accuracyMedalName, accuracyRecord.getMedal());
				eventValue.putInt(AnalyticsEvents.GameEvents.accuracyPointsScored, points);
				// Also written into extras so the completed event logged at the end of onCreate
				// carries the accuracy medal and points.
				extras.putString(AnalyticsEvents.GameEvents.accuracyMedalName, accuracyRecord.getMedal());
				extras.putInt(AnalyticsEvents.GameEvents.accuracyPointsScored, points);
				AnalyticsLogger.logEvent(AnalyticsEvents.GameEvents.accuracyMedal, eventValue);
			} else {
				accuracyMedalContainer.setVisibility(View.GONE);
			}
		}

	}

	/**
	 * Awards a tenacity medal from how many rows of this level carry today's date, as formatted by
	 * MedalUtils.formatDate; the current game's row is among them when it was saved with today's
	 * date. It sets the tenacity fields, increments one tier counter and logs a tenacity event.
	 */
	private void showTenacityMedal(SQLiteDatabase db) {
		final Bundle eventValue = new Bundle();
		ImageView imageView = (ImageView) findViewById(R.id.iv_congratulations_medal_tenacity);
		TextView pointsView = (TextView) findViewById(R.id.tv_congratulations_medal_tenacity_points);
		TextView title = (TextView) findViewById(R.id.tv_congratulations_medal_tenacity);
		String[] projection = { "date" };
		String currentDate = MedalUtils.formatDate(System.currentTimeMillis());
		String selection = "gamelevel = ? AND date = ? ";
		String[] selectionArgs = { Integer.toString(levelId), currentDate };
		// Only the date column is projected because just the row count is needed.
		Cursor tenacityCursor = db
				.query("gamescoretable", projection, selection, selectionArgs, null, null, null);
		try {
			Log.i(logTag, "cursor size : " + tenacityCursor.getColumnCount());
			tenacityCursor.moveToFirst();
			// moveToFirst is not needed for getCount, which counts all matching rows.
			int count = tenacityCursor.getCount();
			int platinumTier = MedalUtils.getSpeedTierRequirement("Platinum", levelId);
			int goldTier = MedalUtils.getSpeedTierRequirement("Gold", levelId);
			int silverTier = MedalUtils.getSpeedTierRequirement("Silver", levelId);
			int bronzeTier = MedalUtils.getSpeedTierRequirement("Bronze", levelId);
			// A medal is given only when the count equals a tier value exactly. For example, with
			// a Bronze value of 3, the third game of the day shows Bronze, and the fourth shows
			// nothing unless another tier equals 4. Tiers are checked from Platinum down, so the
			// higher tier wins when two values are equal.
			if (count == platinumTier) {
				tenacityMedalContainer.setVisibility(View.VISIBLE);
				title.setText(String.format(getString(R.string.congratulations_tenacity), platinumTier));
				int points = MedalUtils.getTierPointValue("Platinum");
				pointsView.setText(String.valueOf(points));
				imageView.setImageResource(R.mipmap.medal_my_tenacity_platinum_empty);
				// This rank is what buildShareText compares against the speed and accuracy share
				// ranks.
				tenacityMedalRank = 7;
				platinumCount++;
				tenacityMedal = getString(R.string.platinum);
				eventValue.putString(AnalyticsEvents.GameEvents.tenacityMedalName, getString(R.string.platinum));
				eventValue.putInt(AnalyticsEvents.GameEvents.tenacityPointsScored, points);
				extras.putString(AnalyticsEvents.GameEvents.tenacityMedalName, getString(R.string.platinum));
				extras.putInt(AnalyticsEvents.GameEvents.tenacityPointsScored, points);

			} else if (count == goldTier) {
				tenacityMedalContainer.setVisibility(View.VISIBLE);
				title.setText(String.format(getString(R.string.congratulations_tenacity), goldTier));
				int points = MedalUtils.getTierPointValue("Gold");
				pointsView.setText(String.valueOf(points));
				imageView.setImageResource(R.mipmap.medal_my_tenacity_gold_empty);
				tenacityMedalRank = 4;
				goldCount++;
				tenacityMedal = getString(R.string.gold);
				eventValue.putString(AnalyticsEvents.GameEvents.tenacityMedalName, getString(R.string.gold));
				eventValue.putInt(AnalyticsEvents.GameEvents.tenacityPointsScored, points);
				extras.putString(AnalyticsEvents.GameEvents.tenacityMedalName, getString(R.string.gold));
				extras.putInt(AnalyticsEvents.GameEvents.tenacityPointsScored, points);
			} else if (count == silverTier) {
				tenacityMedalContainer.setVisibility(View.VISIBLE);
				title.setText(String.format(getString(R.string.congratulations_tenacity), silverTier));
				int points = MedalUtils.getTierPointValue("Silver");
				pointsView.setText(String.valueOf(points));
				imageView.setImageResource(R.mipmap.medal_my_tenacity_silver_empty);
				tenacityMedalRank = 2;
				silverCount++;
				tenacityMedal = getString(R.string.silver);
				eventValue.putString(AnalyticsEvents.GameEvents.tenacityMedalName, getString(R.string.silver));
				eventValue.putInt(AnalyticsEvents.GameEvents.tenacityPointsScored, points);
				extras.putString(AnalyticsEvents.GameEvents.tenacityMedalName, getString(R.string.silver));
				extras.putInt(AnalyticsEvents.GameEvents.tenacityPointsScored, points);
			} else if (count == bronzeTier) {
				tenacityMedalContainer.setVisibility(View.VISIBLE);
				title.setText(String.format(getString(R.string.congratulations_tenacity), bronzeTier));
				int points = MedalUtils.getTierPointValue("Bronze");
				pointsView.setText(String.valueOf(points));
				imageView.setImageResource(R.mipmap.medal_my_tenacity_bronze_empty);
				tenacityMedalRank = 1;
				bronzeCount++;
				tenacityMedal = getString(R.string.bronze);
				eventValue.putString(AnalyticsEvents.GameEvents.tenacityMedalName, getString(R.string.bronze));
				eventValue.putInt(AnalyticsEvents.GameEvents.tenacityPointsScored, points);
				extras.putString(AnalyticsEvents.GameEvents.tenacityMedalName, getString(R.string.bronze));
				extras.putInt(AnalyticsEvents.GameEvents.tenacityPointsScored, points);
			} else {
				// No tier matched, so the panel is hidden and the tenacity fields keep their
				// defaults (rank 0, null medal).
				tenacityMedalContainer.setVisibility(View.GONE);
			}
			// Logged on every call, with an empty bundle when no tier matched.
			AnalyticsLogger.logEvent(AnalyticsEvents.GameEvents.tenacityMedal, eventValue);
		} finally {
			// The finally block closes this cursor even if a view or MedalUtils call throws.
			if (tenacityCursor != null) {
				tenacityCursor.close();
			}
		}
	}

	/**
	 * Opens the share screen with the share text, the level, the row id and the points and image
	 * chosen for the best medal.
	 */
	private void shareResult() {
		// buildShareText must run first: it sets sharePoints and shareImageResource as side
		// effects, which the extras below read.
		String result = buildShareText();

		Intent intent = new Intent(CongratulationsActivity.this, ShareActivity.class);
		intent.putExtra("LEVEL_ID", levelId);
		intent.putExtra("Share Count", scoreRowId);
		intent.putExtra("Share result", "medal");
		intent.putExtra("Share text", result);
		intent.putExtra("Share Points", sharePoints);
		intent.putExtra("Share Image Resource", shareImageResource);
		startActivity(intent);
		// Uses the same slide-up animation as the other forward navigations.
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
	}

	/**
	 * Same flow as showAccuracyMedal, for the speed columns: it fills the panel, sets speedRecord,
	 * the tier counters, speedMedalPoints and the analytics extras, and logs a speed medal event.
	 */
	private void showSpeedMedal(Cursor cursor, String whereClause, String[] whereArgs) {
		ImageView imageView = (ImageView) findViewById(R.id.iv_congratulations_medal_speed);
		TextView pointsView = (TextView) findViewById(R.id.tv_congratulations_medal_speed_points);
		TextView title = (TextView) findViewById(R.id.tv_congratulations_medal_speed);

		Log.i(logTag, "cursor size : " + cursor.getColumnCount());
		if (cursor.moveToFirst()) {
			speedRecord = new MedalRecord();
			int points = cursor.getInt(cursor.getColumnIndex("speedpoints"));
			speedRecord.setValue(cursor.getInt(cursor.getColumnIndex("speed")));
			speedRecord.setMedal(cursor.getString(cursor.getColumnIndex("speedmedal")));
			speedRecord.setPoints(points);
			if (!TextUtils.isEmpty(speedRecord.getMedal())) {
				speedMedalContainer.setVisibility(View.VISIBLE);
				if ("Platinum".equalsIgnoreCase(speedRecord.getMedal())) {
					imageView.setImageResource(R.mipmap.medal_my_speed_platinum_empty);
					// Share ranks 12, 11, 9, 6 place a speed medal above an accuracy medal of the
					// same tier in buildShareText.
					speedMedalPoints = 12;
					platinumCount++;

				} else if ("Gold".equalsIgnoreCase(speedRecord.getMedal())) {
					imageView.setImageResource(R.mipmap.medal_my_speed_gold_empty);
					speedMedalPoints = 11;
					goldCount++;
				} else if ("Silver".equalsIgnoreCase(speedRecord.getMedal())) {
					imageView.setImageResource(R.mipmap.medal_my_speed_silver_empty);
					speedMedalPoints = 9;
					silverCount++;
				} else if ("Bronze".equalsIgnoreCase(speedRecord.getMedal())) {
					imageView.setImageResource(R.mipmap.medal_my_speed_bronze_empty);
					speedMedalPoints = 6;
					bronzeCount++;
				}

				pointsView.setText(String.valueOf(speedRecord.getPoints()));
				// The speed title is filled with MedalUtils.getTenacityThreshold for this level
				// and medal.
				title.setText(String.format(getString(R.string.congratulations_speed),
						MedalUtils.getTenacityThreshold(this, levelId, speedRecord.getMedal())));
				Bundle eventValue = new Bundle();
				eventValue.putString(AnalyticsEvents.GameEvents.speedMedalName, speedRecord.getMedal());
				eventValue.putInt(AnalyticsEvents.GameEvents.speedPointsScored, points);
				extras.putString(AnalyticsEvents.GameEvents.speedMedalName, speedRecord.getMedal());
				extras.putInt(AnalyticsEvents.GameEvents.speedPointsScored, points);
				AnalyticsLogger.logEvent(AnalyticsEvents.GameEvents.speedMedal, eventValue);
			} else {
				speedMedalContainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Shows the best time with the speed and accuracy from the same query, in blue to set them
	 * apart from the orange current scores.
	 */
	private void showBestScores(final SQLiteDatabase db) {
		// SQLite fills the plain columns next to a single MIN aggregate from the row that holds
		// the minimum, so speed and accuracy belong to the fastest game.
		String[] projection = { "MIN(time)", "accuracy", "speed" };
		String selection;
		String[] selectionArgs;
		// For level 1 the best score is also limited to games saved under the device's current
		// display language name, for example English.
		if (levelId == 1) {
			String language = Locale.getDefault().getDisplayLanguage();
			selection = "gamelevel = ? AND languagename = ?";
			selectionArgs = new String[] { Integer.toString(levelId), language };
		} else {
			selection = "gamelevel = ?";
			selectionArgs = new String[] { Integer.toString(levelId) };
		}
		// The final argument is the row limit of 1; the aggregate returns one row anyway.
		Cursor cursor = db.query("gamescoretable", projection, selection, selectionArgs, null, null,
				null, "1");
		try {
			if (cursor.moveToFirst()) {
				// The MIN column is read by index 0 because its column name is the expression
				// text.
				String time = String.valueOf(cursor.getString(0));
				String speed = String.valueOf(cursor.getString(cursor.getColumnIndex("speed")));
				String accuracy = String.valueOf(cursor.getString(cursor.getColumnIndex("accuracy")));
				TextView valueView = (TextView) bestScoreTimeLayout.findViewById(R.id.tv_score_value);
				valueView.setTextColor(ContextCompat.getColor(this, R.color.blue));
				TextView unitView = (TextView) bestScoreTimeLayout.findViewById(R.id.tv_score_value_unit);
				unitView.setTextColor(ContextCompat.getColor(this, R.color.blue));
				ImageView imageView = (ImageView) bestScoreTimeLayout.findViewById(R.id.iv_score_image);

				// timer_value and accuracy_value are format resources given the parsed float.
				valueView.setText(getString(R.string.timer_value, Float.parseFloat(time)));
				unitView.setText(getString(R.string.seconds_unit));
				imageView.setImageResource(R.mipmap.icon_time);

				valueView = (TextView) bestScoreSpeedLayout.findViewById(R.id.tv_score_value);
				valueView.setTextColor(ContextCompat.getColor(this, R.color.blue));
				unitView = (TextView) bestScoreSpeedLayout.findViewById(R.id.tv_score_value_unit);
				unitView.setTextColor(ContextCompat.getColor(this, R.color.blue));
				imageView = (ImageView) bestScoreSpeedLayout.findViewById(R.id.iv_score_image);

				valueView.setText(speed);
				unitView.setText(getString(R.string.speed_unit));
				imageView.setImageResource(R.mipmap.icon_speed_very_fast);

				valueView = (TextView) bestScoreAccuracyLayout.findViewById(R.id.tv_score_value);
				valueView.setTextColor(ContextCompat.getColor(this, R.color.blue));
				unitView = (TextView) bestScoreAccuracyLayout.findViewById(R.id.tv_score_value_unit);
				unitView.setTextColor(ContextCompat.getColor(this, R.color.blue));
				imageView = (ImageView) bestScoreAccuracyLayout.findViewById(R.id.iv_score_image);

				valueView.setText(getString(R.string.accuracy_value, Float.parseFloat(accuracy)));
				unitView.setText(getString(R.string.accuracy_percentage));
				imageView.setImageResource(R.mipmap.icon_accuracy_very_high);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	/**
	 * Logs the click, then opens the level chooser as the root of a fresh task and finishes this
	 * screen.
	 */
	private void playAgain() {
		AnalyticsLogger.logEvent(AnalyticsEvents.GameEvents.playAgainButtonClicked, null);
		Intent intent = new Intent(CongratulationsActivity.this, ChooseLevelActivity.class);
		// NEW_TASK with CLEAR_TASK removes every activity in the task, so going back from the
		// level chooser cannot return to this screen.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
		finish();
	}

	/**
	 * Same flow as the other medal methods, for the time columns; it sets timeRecord and the tier
	 * counters but no share rank, so a time medal alone never decides the share text.
	 */
	private void showTimeMedal(Cursor cursor, String whereClause, String[] whereArgs) {

		ImageView imageView = (ImageView) findViewById(R.id.iv_congratulations_medal_time);
		TextView pointsView = (TextView) findViewById(R.id.tv_congratulations_medal_time_points);
		TextView title = (TextView) findViewById(R.id.tv_congratulations_medal_time);

		if (cursor.moveToFirst()) {
			timeRecord = new MedalRecord();
			int points = cursor.getInt(cursor.getColumnIndex("timepoints"));
			timeRecord.setValue(cursor.getInt(cursor.getColumnIndex("time")));
			timeRecord.setMedal(cursor.getString(cursor.getColumnIndex("timemedal")));
			timeRecord.setPoints(points);
			if (!TextUtils.isEmpty(timeRecord.getMedal())) {
				timeMedalContainer.setVisibility(View.VISIBLE);
				if ("Platinum".equalsIgnoreCase(timeRecord.getMedal())) {
					imageView.setImageResource(R.mipmap.medal_my_time_platinum_empty);
					platinumCount++;

				} else if ("Gold".equalsIgnoreCase(timeRecord.getMedal())) {
					imageView.setImageResource(R.mipmap.medal_my_time_gold_empty);
					goldCount++;
				} else if ("Silver".equalsIgnoreCase(timeRecord.getMedal())) {
					imageView.setImageResource(R.mipmap.medal_my_time_silver_empty);
					silverCount++;
				} else if ("Bronze".equalsIgnoreCase(timeRecord.getMedal())) {
					imageView.setImageResource(R.mipmap.medal_my_time_bronze_empty);
					bronzeCount++;
				}

				pointsView.setText(String.valueOf(timeRecord.getPoints()));
				// The time title is filled with MedalUtils.getSpeedThreshold for this level and
				// medal.
				title.setText(String.format(getString(R.string.congratulations_time),
						MedalUtils.getSpeedThreshold(this, levelId, timeRecord.getMedal())));
				Bundle eventValue = new Bundle();
				eventValue.putString(AnalyticsEvents.GameEvents.timeMedalName, timeRecord.getMedal());
				eventValue.putInt(AnalyticsEvents.GameEvents.timePointsScored, points);
				extras.putString(AnalyticsEvents.GameEvents.timeMedalName, timeRecord.getMedal());
				extras.putInt(AnalyticsEvents.GameEvents.timePointsScored, points);
				AnalyticsLogger.logEvent(AnalyticsEvents.GameEvents.timeMedal, eventValue);
			} else {
				timeMedalContainer.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Like playAgain but goes to the landing page, without the slide animation.
	 */
	private void goHome() {
		AnalyticsLogger.logEvent(AnalyticsEvents.GameEvents.homeButtonClicked, null);
		Intent intent = new Intent(CongratulationsActivity.this, LandingPageActivity.class);
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		startActivity(intent);
		finish();

	}

	/**
	 * Fills the three current-score panels in orange and the top time, speed and accuracy readouts
	 * from the loaded row.
	 */
	private void showCurrentScores(Cursor cursor, String whereClause, String[] whereArgs) {
		if (cursor.moveToFirst()) {
			// These fields keep the raw text for submitScores; with no row they stay null and the
			// panels keep their layout defaults.
			timeValue = String.valueOf(cursor.getString(cursor.getColumnIndex("time")));
			speedValue = String.valueOf(cursor.getString(cursor.getColumnIndex("speed")));
			accuracyValue = String.valueOf(cursor.getString(cursor.getColumnIndex("accuracy")));

			TextView valueView = (TextView) currentScoreTimeLayout.findViewById(R.id.tv_score_value);
			valueView.setTextColor(ContextCompat.getColor(this, R.color.orange_dark));
			TextView unitView = (TextView) currentScoreTimeLayout.findViewById(R.id.tv_score_value_unit);
			unitView.setTextColor(ContextCompat.getColor(this, R.color.orange_dark));
			ImageView imageView = (ImageView) currentScoreTimeLayout.findViewById(R.id.iv_score_image);

			valueView.setText(getString(R.string.timer_value, Float.parseFloat(timeValue)));
			unitView.setText(getString(R.string.seconds_unit));
			imageView.setImageResource(R.mipmap.icon_time);

			valueView = (TextView) currentScoreSpeedLayout.findViewById(R.id.tv_score_value);
			valueView.setTextColor(ContextCompat.getColor(this, R.color.orange_dark));
			unitView = (TextView) currentScoreSpeedLayout.findViewById(R.id.tv_score_value_unit);
			unitView.setTextColor(ContextCompat.getColor(this, R.color.orange_dark));
			imageView = (ImageView) currentScoreSpeedLayout.findViewById(R.id.iv_score_image);

			valueView.setText(speedValue);
			unitView.setText(getString(R.string.speed_unit));
			imageView.setImageResource(R.mipmap.icon_speed_very_fast);

			valueView = (TextView) currentScoreAccuracyLayout.findViewById(R.id.tv_score_value);
			valueView.setTextColor(ContextCompat.getColor(this, R.color.orange_dark));
			unitView = (TextView) currentScoreAccuracyLayout.findViewById(R.id.tv_score_value_unit);
			unitView.setTextColor(ContextCompat.getColor(this, R.color.orange_dark));
			imageView = (ImageView) currentScoreAccuracyLayout.findViewById(R.id.iv_score_image);

			valueView.setText(getString(R.string.accuracy_value, Float.parseFloat(accuracyValue)));
			unitView.setText(getString(R.string.accuracy_percentage));
			imageView.setImageResource(R.mipmap.icon_accuracy_very_high);

			// The top readouts repeat the same values as the current-score panels.
			timerText.setText(getString(R.string.timer_value, Float.parseFloat(timeValue)));
			cpmText.setText(speedValue);
			accuracyText.setText(getString(R.string.accuracy_value, Float.parseFloat(accuracyValue)));
		}
	}

	/**
	 * Opens the medals screen on top of this one, so back returns here.
	 */
	private void openMedals() {
		AnalyticsLogger.logEvent(AnalyticsEvents.GameEvents.myMedalClicked, null);
		Intent intent = new Intent(CongratulationsActivity.this, MedalActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

	}

	/**
	 * Shows the bonus medal panel from the bonusmedal and bonuspoints columns and logs a bonus
	 * event; bonusMedal is stored for unlockAchievements.
	 */
	private void showBonusMedal(Cursor cursor, String whereClause, String[] whereArgs) {

		if (cursor.moveToFirst()) {
			bonusMedal = cursor.getString(cursor.getColumnIndex("bonusmedal"));
			int points = cursor.getInt(cursor.getColumnIndex("bonuspoints"));

			if (!TextUtils.isEmpty(bonusMedal)) {
				findViewById(R.id.ll_bonus_medal).setVisibility(View.VISIBLE);
				Bundle eventValue = new Bundle();

				eventValue.putString(AnalyticsEvents.GameEvents.bonusMedalName, bonusMedal);
				eventValue.putInt(AnalyticsEvents.GameEvents.bonusPointsScored, points);
				AnalyticsLogger.logEvent(AnalyticsEvents.GameEvents.bonusMedal, eventValue);
				findViewById(R.id.ll_bonus_medal).setVisibility(View.VISIBLE);
				ImageView imageView = (ImageView) findViewById(R.id.iv_bonus_medal);
				TextView pointsView = (TextView) findViewById(R.id.tv_bonus_medal_points);
				TextView descriptionView = (TextView) findViewById(R.id.tv_bonus_medal_text);

				// The image is picked by comparing with fixed English names, ignoring case, while
				// the description comes from bonusMedalDescription, which compares with string
				// resources.
				if ("Welcoming Party".equalsIgnoreCase(bonusMedal)) {
					imageView.setImageResource(R.mipmap.medal_welcoming_party_empty);

				} else if ("Comeback Kid".equalsIgnoreCase(bonusMedal)) {
					imageView.setImageResource(R.mipmap.medal_mr_comeback_empty);
				} else if ("Many Happy Returns".equalsIgnoreCase(bonusMedal)) {
					imageView.setImageResource(R.mipmap.medal_the_repetitive_empty);
				} else if ("Heart of Gold".equalsIgnoreCase(bonusMedal)) {
					imageView.setImageResource(R.mipmap.medal_i_love_this_game_empty);
				} else if ("Star of Allegiance".equalsIgnoreCase(bonusMedal)) {
					imageView.setImageResource(R.mipmap.medal_mr_addictive_empty);
				}

				pointsView.setText(String.valueOf(points));
				descriptionView.setText(bonusMedalDescription(bonusMedal));
			} else {
				findViewById(R.id.ll_bonus_medal).setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Opens the stats screen on top of this one.
	 */
	private void openMyStats() {
		AnalyticsLogger.logEvent(AnalyticsEvents.GameEvents.myStatsClicked, null);
		Intent intent = new Intent(CongratulationsActivity.this, MyStatActivity.class);
		startActivity(intent);
		overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);

	}

	/**
	 * Passes the level so the leaderboard screen can start on it.
	 */
	private void openLeaderboard() {
		Intent intent = new Intent(CongratulationsActivity.this, LeaderboardAchivementActivity.class);
		intent.putExtra("LEVEL_ID", levelId);
		startActivity(intent);

	}

	@Override
	public void onConnected(Bundle connectionHint) {
		if (apiClient.isConnected()) {
			// Storing the client in DextrApplication makes onResume show the leaderboard button
			// later.
			DextrApplication.setGoogleApiClient(apiClient);
			leaderboardButton.setVisibility(View.VISIBLE);
			// Both calls read fields filled by loadResults in onCreate, which has already run,
			// since connect is only called from onStart or later.
			submitScores();
			unlockAchievements();
			FirebaseCrash
					.log("Google_Api_Client: It was connected on (onConnected) function, working as it should.");
		} else {
			FirebaseCrash
					.log("Google_Api_Client: It was NOT connected on (onConnected) function, It is definetly bugged.");
		}

	}

	@Override
	public void onConnectionSuspended(int cause) {
		apiClient.connect();
	}

	@Override
	public void onConnectionFailed(ConnectionResult connectionResult) {
		Log.e(logTag, "connectionResult : " + connectionResult.getErrorCode());
		Log.e(logTag, "connectionResult :: " + connectionResult.getErrorMessage());
		if (!isResolvingError && shouldResolve) {
			shouldResolve = false;
			isResolvingError = true;
			// When BaseGameUtils reports false, the resolution did not start, so the flag is
			// cleared and the leaderboard button hidden; otherwise the button stays shown while
			// the resolution runs.
			if (!BaseGameUtils.resolveConnectionFailure(this, apiClient, connectionResult, 9001,
					getString(R.string.signin_other_error))) {
				isResolvingError = false;
				leaderboardButton.setVisibility(View.GONE);
			} else {
				leaderboardButton.setVisibility(View.VISIBLE);
			}
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		if (requestCode == 9001) {
			isResolvingError = false;
			if (resultCode == RESULT_OK) {
				apiClient.connect();
				leaderboardButton.setVisibility(View.VISIBLE);
			} else {
				BaseGameUtils.showActivityResultError(this, requestCode, resultCode, R.string.signin_other_error);
				leaderboardButton.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		playAgain();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bt_share:
			shareResult();
			break;
		case R.id.bt_home:
			goHome();
			break;
		case R.id.bt_play_again:
			playAgain();
			break;
		case R.id.bt_my_stats:
			openMyStats();
			break;
		case R.id.bt_my_medals:
			openMedals();
			break;
		case R.id.bt_leaderboard_achivement:
			openLeaderboard();
			break;
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_congratulations);
		bindViews();
		// The client requests the Games API and games scope; it is not connected until onStart.
		apiClient = new GoogleApiClient.Builder(this)
				.addConnectionCallbacks(this)
				.addOnConnectionFailedListener(this)
				.addApi(Games.API).addScope(Games.SCOPE_GAMES).build();
		extras = new Bundle();
		Intent intent = getIntent();
		// The LEVEL_ID default of 1 means a missing extra shows the level 1 results.
		levelId = intent.getIntExtra("LEVEL_ID", 1);
		extras.putInt("LEVEL_ID", levelId);
		scoreRowId = intent.getLongExtra("COUNT", 1);
		totalMistakes = intent.getIntExtra("total_mistakes", 0);
		showLevelIcon();
		loadResults();

		// Logged after loadResults so extras already hold the level, the medals and total points.
		AnalyticsLogger.logEvent(AnalyticsEvents.GameEvents.completed, extras);

	}

	@Override
	protected void onResume() {
		super.onResume();
		// The leaderboard button is only shown while a signed-in client is available.
		if (DextrApplication.getGoogleApiClient() == null) {
			leaderboardButton.setVisibility(View.GONE);
		} else {
			leaderboardButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// Check Google Play Services availability
		GoogleApiAvailability apiAvailability = GoogleApiAvailability
				.getInstance();
		int result = apiAvailability.isGooglePlayServicesAvailable(this);

		if (result != ConnectionResult.SUCCESS) {
			// Request code 0 is not handled by onActivityResult.
			Dialog googlePlayServiceDialog = apiAvailability.getErrorDialog(this, result, 0);
			googlePlayServiceDialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			googlePlayServiceDialog.setCancelable(false);
			googlePlayServiceDialog.show();

		} else {

			apiClient.connect();

		}
	}

	/**
	 * Loads the saved game row and fills every result panel. It must run after bindViews and after
	 * levelId and scoreRowId are set.
	 */
	private void loadResults() {
		// A new ScoreDatabaseHelper is opened for this load; the database is closed at the end of
		// this method after all cursors are done.
		final SQLiteDatabase db = new ScoreDatabaseHelper(this).getReadableDatabase();
		String whereClause = "_id = ?";
		// The COUNT extra is used as the _id of the row to show, so scoreRowId must hold the id of
		// the just-saved game row, not a share tally.
		String rowId = Long.toString(scoreRowId);
		String[] whereArgs = { rowId };
		// A null projection returns every column, which the show methods read by name.
		Cursor cursor = db.query("gamescoretable", null, whereClause, whereArgs, null, null, null);
		// The medal methods must run before the headline ladder below, because they fill the tier
		// counters it reads.
		showTimeMedal(cursor, whereClause, whereArgs);
		showSpeedMedal(cursor, whereClause, whereArgs);
		showAccuracyMedal(cursor, whereClause, whereArgs);
		// Tenacity runs its own query on the still-open database rather than using the shared
		// cursor.
		showTenacityMedal(db);
		int correctedTypos = 0;
		String originalTime = "";
		showBonusMedal(cursor, whereClause, whereArgs);
		showCurrentScores(cursor, whereClause, whereArgs);
		showBestScores(db);
		// Rewinds the shared cursor again to read the totals; if no row exists the defaults above
		// are kept.
		if (cursor.moveToFirst()) {
			totalPoints = cursor.getInt(cursor.getColumnIndex("totalpoints"));
			totalMistakes = cursor.getInt(cursor.getColumnIndex("total_typos"));
			correctedTypos = cursor.getInt(cursor.getColumnIndex("corrected_typos"));
			originalTime = cursor.getString(cursor.getColumnIndex("original_time"));

		}
		// The shared cursor is closed only here, after every method that reads it.
		cursor.close();
		db.close();
		totalPointsText.setText(String.valueOf(totalPoints));
		extras.putInt(AnalyticsEvents.GameEvents.totalPointsScored, totalPoints);
		// The first matching branch wins. For example, one Platinum and one Gold fails every
		// threshold until gold == 1 and shows well_played; a single Platinum alone falls through
		// to the final branch.
		if (platinumCount + goldCount + silverCount + bronzeCount == 0) {
			congratulationText.setText(getString(R.string.ok_result));
			congratulationDescription.setText(getString(R.string.better_luck));
		} else if (platinumCount >= 3) {
			congratulationText.setText(getString(R.string.you_champion_exclamation));
			congratulationDescription.setText(getString(R.string.official_super_texter));
		} else if (platinumCount >= 2) {
			congratulationText.setText(getString(R.string.well_done));
			congratulationDescription.setText(getString(R.string.fantastic_result));
		} else if (goldCount >= 3) {
			congratulationText.setText(getString(R.string.world_class_exlamation));
			congratulationDescription.setText(getString(R.string.well_played_indeed));
		} else if (goldCount >= 2) {
			congratulationText.setText(getString(R.string.good_on_you));
			congratulationDescription.setText(getString(R.string.still_good_result));
		} else if (silverCount >= 3) {
			congratulationText.setText(getString(R.string.incredible_exclamation));
			congratulationDescription.setText(getString(R.string.well_played_indeed));
		} else if (silverCount >= 2) {
			congratulationText.setText(getString(R.string.nice_one));
			congratulationDescription.setText(getString(R.string.superb_result));
		} else if (bronzeCount >= 2) {
			congratulationText.setText(getString(R.string.amazing_exlamation));
			congratulationDescription.setText(getString(R.string.well_played_indeed));
		} else if (goldCount == 1 || silverCount == 1 || bronzeCount == 1) {
			congratulationText.setText(getString(R.string.well_played));
			congratulationDescription.setText(getString(R.string.terrific_result));
		} else {
			congratulationText.setText(getString(R.string.congratulation_exlamation));
			congratulationDescription.setText(getString(R.string.awesome_result));
		}
		// The error breakdown is shown only when some mistakes were recorded.
		if (totalMistakes > 0) {
			originalTimeText.setVisibility(View.VISIBLE);
			fixedErrorsText.setVisibility(View.VISIBLE);
			totalErrorsText.setVisibility(View.VISIBLE);
			timePenaltyText.setVisibility(View.VISIBLE);
			hintText.setVisibility(View.VISIBLE);
			totalErrorsText.setText(getString(R.string.total_errors, totalMistakes));
			// The penalty shows uncorrected mistakes: 5 total with 3 corrected shows 2.
			timePenaltyText.setText(getString(R.string.time_penalty, (totalMistakes - correctedTypos)));
			originalTimeText.setText(getString(R.string.original_time,
					getString(R.string.timer_value, Float.parseFloat(originalTime))));
			fixedErrorsText.setText(getString(R.string.fixed_errors, correctedTypos));
		} else {
			originalTimeText.setVisibility(View.GONE);
			fixedErrorsText.setVisibility(View.GONE);
			totalErrorsText.setVisibility(View.GONE);
			timePenaltyText.setVisibility(View.GONE);
			hintText.setVisibility(View.GONE);
		}

		// Sharing is hidden only when the time, accuracy and speed containers were all set to
		// GONE; a tenacity or bonus medal alone does not keep the share button visible.
		if (timeMedalContainer.getVisibility() == View.GONE && accuracyMedalContainer.getVisibility() == View.GONE
				&& speedMedalContainer.getVisibility() == View.GONE) {
			shareButton.setVisibility(View.GONE);
			shareText.setVisibility(View.GONE);
		}

	}

	/**
	 * Builds the share text for the best of the tenacity, accuracy and speed medals and, as side
	 * effects, sets sharePoints and shareImageResource for shareResult, then logs a share event.
	 */
	private String buildShareText() {
		String resultText = "";
		String medalName = "";
		int medalValue = 0;
		int rank = 0;
		// The highest ranked medal among tenacity, accuracy and speed decides what is shared.
		if (tenacityMedalRank > accuracyMedalPoints && tenacityMedalRank > speedMedalPoints) {
			rank = tenacityMedalRank;
		} else if (accuracyMedalPoints > tenacityMedalRank && accuracyMedalPoints > speedMedalPoints) {
			rank = accuracyMedalPoints;
		} else if (speedMedalPoints > tenacityMedalRank && speedMedalPoints > accuracyMedalPoints) {
			rank = speedMedalPoints;
		}

		// Because the three rank sets share no nonzero value, rank is 0 only when all three are 0.
		// For example, speed Gold 11, accuracy Platinum 10 and tenacity Silver 2 give 11, so the
		// speed medal is shared.
		switch (rank) {
		// Speed ranks (12, 11, 9, 6) share the speed value with its medal name, points from
		// MedalUtils.getTierRequirement and the speed icon.
		case 12:
			medalValue = speedRecord.getValue();
			medalName = speedRecord.getMedal();
			sharePoints = MedalUtils.getTierRequirement(medalName, levelId);
			resultText = String.format(getString(R.string.twitter_text_platinum), medalName, medalValue) + "\n"
					+ getString(R.string.share_link);
			shareImageResource = MedalUtils.getSpeedIconResource(medalName);
			break;
		case 11:
			medalValue = speedRecord.getValue();
			medalName = speedRecord.getMedal();
			sharePoints = MedalUtils.getTierRequirement(medalName, levelId);
			resultText = String.format(getString(R.string.twitter_text_platinum), medalName, medalValue) + "\n"
					+ getString(R.string.share_link);
			shareImageResource = MedalUtils.getSpeedIconResource(medalName);
			break;
		// Accuracy ranks (10, 8, 5, 3) share the accuracy value, points from
		// MedalUtils.getTierPointsByLevel and the accuracy icon.
		case 10:
			medalValue = accuracyRecord.getValue();
			medalName = accuracyRecord.getMedal();
			sharePoints = MedalUtils.getTierPointsByLevel(medalName, levelId);
			resultText = String.format(getString(R.string.twitter_text_accuracy), medalName, medalValue) + "\n"
					+ getString(R.string.share_link);
			shareImageResource = MedalUtils.getAccuracyIconResource(medalName);
			break;
		case 9:
			medalValue = speedRecord.getValue();
			medalName = speedRecord.getMedal();
			sharePoints = MedalUtils.getTierRequirement(medalName, levelId);
			resultText = String.format(getString(R.string.twitter_text_platinum), medalName, medalValue) + "\n"
					+ getString(R.string.share_link);
			shareImageResource = MedalUtils.getSpeedIconResource(medalName);
			break;
		case 8:
			medalValue = accuracyRecord.getValue();
			medalName = accuracyRecord.getMedal();
			sharePoints = MedalUtils.getTierPointsByLevel(medalName, levelId);
			resultText = String.format(getString(R.string.twitter_text_accuracy), medalName, medalValue) + "\n"
					+ getString(R.string.share_link);
			shareImageResource = MedalUtils.getAccuracyIconResource(medalName);
			break;
		// Tenacity ranks (7, 4, 2, 1) share the tier requirement, the same value showTenacityMedal
		// compared the daily game count with; medalName stays empty for these.
		case 7:
			sharePoints = MedalUtils.getSpeedTierRequirement("Platinum", levelId);
			resultText = String.format(getString(R.string.twitter_text_platinum_tencity), "Platinum", sharePoints) + "\n"
					+ getString(R.string.share_link);
			shareImageResource = R.mipmap.medal_my_tenacity_platinum_empty;
			break;
		case 6:
			medalValue = speedRecord.getValue();
			medalName = speedRecord.getMedal();
			sharePoints = MedalUtils.getTierRequirement(medalName, levelId);
			resultText = String.format(getString(R.string.twitter_text_platinum), medalName, medalValue) + "\n"
					+ getString(R.string.share_link);
			shareImageResource = MedalUtils.getSpeedIconResource(medalName);
			break;
		case 5:
			medalValue = accuracyRecord.getValue();
			medalName = accuracyRecord.getMedal();
			sharePoints = MedalUtils.getTierPointsByLevel(medalName, levelId);
			resultText = String.format(getString(R.string.twitter_text_accuracy), medalName, medalValue) + "\n"
					+ getString(R.string.share_link);
			shareImageResource = MedalUtils.getAccuracyIconResource(medalName);
			break;
		case 4:
			sharePoints = MedalUtils.getSpeedTierRequirement("Gold", levelId);
			resultText = String.format(getString(R.string.twitter_text_platinum_tencity), "Gold", sharePoints) + "\n"
					+ getString(R.string.share_link);
			shareImageResource = R.mipmap.medal_my_tenacity_gold_empty;
			break;
		case 3:
			medalValue = accuracyRecord.getValue();
			medalName = accuracyRecord.getMedal();
			sharePoints = MedalUtils.getTierPointsByLevel(medalName, levelId);
			resultText = String.format(getString(R.string.twitter_text_accuracy), medalName, medalValue) + "\n"
					+ getString(R.string.share_link);
			shareImageResource = MedalUtils.getAccuracyIconResource(medalName);
			break;
		case 2:
			sharePoints = MedalUtils.getSpeedTierRequirement("Silver", levelId);
			resultText = String.format(getString(R.string.twitter_text_platinum_tencity), "Silver", sharePoints) + "\n"
					+ getString(R.string.share_link);
			shareImageResource = R.mipmap.medal_my_tenacity_silver_empty;
			break;
		case 1:
			sharePoints = MedalUtils.getSpeedTierRequirement("Bronze", levelId);
			resultText = String.format(getString(R.string.twitter_text_platinum_tencity), "Bronze", sharePoints) + "\n"
					+ getString(R.string.share_link);
			shareImageResource = R.mipmap.medal_my_tenacity_bronze_empty;
			break;
		// With no ranked medal the text shows total points only; sharePoints and
		// shareImageResource keep their earlier values.
		case 0:
			resultText = String.format(getString(R.string.twitter_text_points), totalPoints);
			break;
		}

		// The share event carries the chosen medal name, the points, the level and, for levels 1
		// to 3, the level name.
		Bundle eventValue = new Bundle();

		eventValue.putString(AnalyticsEvents.GameEvents.shareMedal, medalName);
		eventValue.putInt("Share Points", sharePoints);
		eventValue.putInt("LEVEL_ID", levelId);
		switch (levelId) {
		case 1:
			eventValue.putString(AnalyticsEvents.GameEvents.levelName, getString(R.string.easy_level));
			break;
		case 2:
			eventValue.putString(AnalyticsEvents.GameEvents.levelName, getString(R.string.random_level));
			break;
		case 3:
			eventValue.putString(AnalyticsEvents.GameEvents.levelName, getString(R.string.world_championship_level));
			break;

		}
		AnalyticsLogger.logEvent(AnalyticsEvents.GameEvents.shareButtonClicked, eventValue);
		return resultText;
	}

	/**
	 * Submits speed, total points and time to this level's leaderboards; total points are always
	 * sent, the other two only when showCurrentScores found a row.
	 */
	private void submitScores() {
		if (speedValue != null) {
			// The speed is truncated to a whole number, for example 245.7 becomes 245.
			Games.Leaderboards.submitScore(apiClient, GameHelper.getSpeedLeaderboardId(levelId, this),
					(long) Float.parseFloat(speedValue));
		}

		Games.Leaderboards.submitScore(apiClient, GameHelper.getScoreLeaderboardId(levelId, this), totalPoints);
		if (timeValue != null) {
			// The time in seconds is sent in milliseconds, for example 12.5 becomes 12500.
			Games.Leaderboards.submitScore(apiClient, GameHelper.getTimeLeaderboardId(levelId, this),
					(long) (Float.parseFloat(timeValue) * 1000));
		}
	}

	/**
	 * Sets the icon and name for levels 1 to 3 and adds the level name to extras; other ids leave
	 * the layout defaults and add no name.
	 */
	private void showLevelIcon() {
		switch (levelId) {
		case 1:
			gameLevelIcon.setImageResource(R.mipmap.icon_a);
			gameLevelName.setText(getString(R.string.easy_level));
			extras.putString(AnalyticsEvents.GameEvents.levelName, getString(R.string.easy_level));
			break;
		case 2:
			gameLevelIcon.setImageResource(R.mipmap.icon_b);
			gameLevelName.setText(getString(R.string.random_level));
			extras.putString(AnalyticsEvents.GameEvents.levelName, getString(R.string.random_level));
			break;
		case 3:
			gameLevelIcon.setImageResource(R.mipmap.icon_c);
			gameLevelName.setText(getString(R.string.world_championship_level));
			extras.putString(AnalyticsEvents.GameEvents.levelName, getString(R.string.world_championship_level));
			break;
		}
	}

	/**
	 * Unlocks one Play Games achievement for each medal won this game, looking up the achievement
	 * id through GameHelper from the medal name and level; the bonus achievement is looked up
	 * without the level.
	 */
	private void unlockAchievements() {

		// The null checks cover a missing score row, where the records were never created.
		if (accuracyRecord != null && !TextUtils.isEmpty(accuracyRecord.getMedal())) {
			Log.i("Accuracy Medal", GameHelper.getAccuracyAchievement(accuracyRecord.getMedal(), levelId, this));
			Games.Achievements.unlock(apiClient, GameHelper.getAccuracyAchievement(accuracyRecord.getMedal(), levelId, this));
		}

		if (timeRecord != null && !TextUtils.isEmpty(timeRecord.getMedal())) {
			Log.i("Time Medal", GameHelper.getTimeAchievement(timeRecord.getMedal(), levelId, this));
			Games.Achievements.unlock(apiClient, GameHelper.getTimeAchievement(timeRecord.getMedal(), levelId, this));
		}

		if (speedRecord != null && !TextUtils.isEmpty(speedRecord.getMedal())) {
			Log.i("Speed Medal", GameHelper.getSpeedAchievement(speedRecord.getMedal(), levelId, this));
			Games.Achievements.unlock(apiClient, GameHelper.getSpeedAchievement(speedRecord.getMedal(), levelId, this));
		}

		// tenacityMedal and bonusMedal are checked only for emptiness, since TextUtils.isEmpty
		// also treats null as empty.
		if (!TextUtils.isEmpty(tenacityMedal)) {
			Log.i("Tenacity Medal", GameHelper.getTenacityAchievement(tenacityMedal, levelId, this));
			Games.Achievements.unlock(apiClient, GameHelper.getTenacityAchievement(tenacityMedal, levelId, this));
		}

		if (!TextUtils.isEmpty(bonusMedal)) {
			Log.i("Bonus Medal", GameHelper.getSpecialAchievement(bonusMedal, this));
			Games.Achievements.unlock(apiClient, GameHelper.getSpecialAchievement(bonusMedal, this));
		}
	}
}
