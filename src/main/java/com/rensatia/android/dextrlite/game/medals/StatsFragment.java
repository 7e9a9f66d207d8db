/*
 * Shows a chart of past results for one game level, built from the rows stored in the score table.
 * onCreate reads the level from the fragment arguments. onViewCreated then binds the views,
 * creates the StatsAdapter and calls loadStats. loadStats turns the time, speed and accuracy
 * columns into three chart series, sums the points and pushes everything into the adapter. When
 * the level has no rows, it plots random placeholder data and marks the adapter locked. Because
 * loadStats writes to the adapter and the total-points views, it must run only after they are set
 * up.
 */
package com.rensatia.android.dextrlite.game.medals;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.analytics.AnalyticsEvents;
import com.rensatia.android.dextrlite.analytics.AnalyticsLogger;
import com.rensatia.android.dextrlite.game.adapter.StatsAdapter;
import com.rensatia.android.dextrlite.game.activity.GameScreenActivity;
import com.rensatia.android.dextrlite.game.activity.MedalActivity;
import com.rensatia.android.dextrlite.game.model.EntrySeries;
import com.rensatia.android.dextrlite.game.database.ScoreDatabaseHelper;
import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Locale;

/**
 * A Fragment class to display statistics/achievements represented by medals,
 * quick time, accuracy or speed statistics.
 */
public class StatsFragment extends Fragment implements View.OnClickListener {
    /** Tag name for this fragment. Useful for debugging. */
    private static final String TAG = StatsFragment.class.getSimpleName();

    /** The current level of the game. */
    private int gameLevel = 1;

    /** Displays data stats/achievements earned by the user. */
    private StatsAdapter adapter;

    /** Totals points user earned in the current game level. */
    private int totalScore = 0;

    /**
     * Bound in onViewCreated; loadStats shows or hides the layout and writes the summed points
     * into the text.
     */
    private TextView totalPointsText;
    private RelativeLayout totalPointsLayout;
    /**
     * Left null until the first loadStats call, which creates it; later calls reuse the same
     * helper.
     */
    private ScoreDatabaseHelper scoreHelper;

    /** Returns a random placeholder value between 1 and 60. */
    private int randomSpeed() {
        // Math.random() is in [0, 1), so the cast truncates a value in [1, 61) to 1..60; for
        // example 0.999 gives 60.94, then 60.
        return (int) (Math.random() * 60 + 1);
    }

    /** Creates a new fragment showing the stats of the given game level. */
    public static StatsFragment newInstance(int gameLevel) {
        // The level is stored under "game_level" and read back in onCreate; without it the level
        // stays 1.
        StatsFragment fragment = new StatsFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("game_level", gameLevel);
        fragment.setArguments(bundle);
        return fragment;
    }

    private void prepareDatabase(SQLiteDatabase readableDb) {

    }

    /** Returns a random placeholder value between 1 and 100. */
    private int randomAccuracy() {
        // Same scheme as randomSpeed with a width of 100, giving 1..100.
        return (int) (Math.random() * 100 + 1);
    }

    /**
     * Query the database to load all earned game stats.
     *
     * @param gameLevel the current game level.
     */
    private void loadStats(int gameLevel) {
        ArrayList<Entry> timeEntries = new ArrayList<Entry>();
        ArrayList<Float> listTimeEntries = new ArrayList<Float>();

        ArrayList<Entry> speedEntries = new ArrayList<Entry>();
        ArrayList<Integer> listSpeedEntries = new ArrayList<Integer>();

        ArrayList<Entry> accuracyEntries = new ArrayList<Entry>();
        ArrayList<Float> listAccuracyEntries = new ArrayList<Float>();

        // -1 marks "no row seen yet"; in the placeholder branch these stay -1 and are passed on as
        // series offsets.
        float quickestTime = -1f;
        int lowestSpeed = -1;
        float lowestAccuracy = -1f;
        totalScore = 0;

        // The first call builds a helper from the application context so the activity is not held.
        // Later calls reuse it.
        SQLiteDatabase database = null;
        if (scoreHelper != null) {
            database = scoreHelper.getReadableDatabase();
        } else {
            scoreHelper = new ScoreDatabaseHelper(getActivity().getApplicationContext());
            database = scoreHelper.getReadableDatabase();
        }

        String[] columns = {"time", "speed", "accuracy", "totalpoints"};
        String selection = null;
        String[] selectionArgs = null;
        // Level 1 rows are filtered by the language stored with the score, compared with the
        // device's display language name; other levels count rows in every language.
        if (gameLevel == 1) {
            selection = "gamelevel = ? AND languagename = ?";
            selectionArgs = new String[]{Integer.toString(gameLevel),
                    Locale.getDefault().getDisplayLanguage()};
        } else {
            selection = "gamelevel = ?";
            selectionArgs = new String[]{Integer.toString(gameLevel)};
        }
        Cursor c = null;
        try {
            c = database.query(
                    "gamescoretable", columns, selection, selectionArgs, null, null, null);

            int counter = 1;
            // No matching rows sends control to the placeholder branch, and counter restarts at 0
            // for the x positions.
            if (c.moveToFirst() == false || c.getCount() <= 0) {
                // No scores yet: fill the charts with random placeholder data
                counter = 0;
                // Produces 100 points at x = 0..99; the time and speed series share one random
                // value per point, while accuracy gets its own.
                for (int i = 0; i < 100; i++) {
                    int speed = randomSpeed();
                    timeEntries.add(new Entry(counter, speed));

                    speedEntries.add(new Entry(counter, speed));

                    accuracyEntries.add(new Entry(counter, randomAccuracy()));

                    counter++;
                }
                // A locked adapter marks the level as having no real data, and the total-points
                // row is hidden.
                adapter.setLocked(true);
                totalPointsLayout.setVisibility(View.GONE);
            } else {
                // Each real series starts with a (0, 0) point, so rows are plotted from x = 1;
                // three rows give x values 0, 1, 2, 3.
                timeEntries.add(new Entry(0, 0));
                speedEntries.add(new Entry(0, 0));
                accuracyEntries.add(new Entry(0, 0));

                do {
                    float time = c.getFloat(c.getColumnIndex("time"));
                    int speed = c.getInt(c.getColumnIndex("speed"));
                    float accuracy = c.getFloat(c.getColumnIndex("accuracy"));
                    totalScore += c.getInt(c.getColumnIndex("totalpoints"));

                    // Track the lowest time
                    if (quickestTime == -1f) {
                        quickestTime = time;
                    } else {
                        if (time < quickestTime) {
                            quickestTime = time;
                        }
                    }

                    // Track the lowest speed
                    if (lowestSpeed == -1) {
                        lowestSpeed = speed;
                    } else {
                        if (speed < lowestSpeed) {
                            lowestSpeed = speed;
                        }
                    }

                    // Track the lowest accuracy
                    if (lowestAccuracy == -1f) {
                        lowestAccuracy = accuracy;
                    } else {
                        if (accuracy < lowestAccuracy) {
                            lowestAccuracy = accuracy;
                        }
                    }

                    timeEntries.add(new Entry(counter, time));
                    // These plain lists feed Collections.min/max below; the do-while has run at
                    // least once, so they are never empty there.
                    listTimeEntries.add(time);

                    speedEntries.add(new Entry(counter, speed));
                    listSpeedEntries.add(speed);

                    accuracyEntries.add(new Entry(counter, accuracy));
                    listAccuracyEntries.add(accuracy);

                    counter++;
                } while (c.moveToNext());

                adapter.setLocked(false);
                // The adapter gets the best values (minimum time, maximum accuracy and speed),
                // while the series offsets use the lowest values tracked above.
                adapter.setQuickestTime(Collections.min(listTimeEntries));
                adapter.setHighestAccuracy(Collections.max(listAccuracyEntries));
                adapter.setFastestSpeed(Collections.max(listSpeedEntries));

                prepareDatabase(database);

                totalPointsLayout.setVisibility(View.VISIBLE);
                totalPointsText.setText(Integer.toString(totalScore));
            }

            // Shared by both branches: the adapter always receives the level, the three series and
            // the total, even when the data is placeholder.
            adapter.setLevelId(gameLevel);
            EntrySeries timeSeries = new EntrySeries();
            timeSeries.setEntries(timeEntries);
            timeSeries.setLabel(getResources().getString(R.string.quick_time));
            // Time offset is the quickest time, or -1 for placeholder data.
            timeSeries.setOffset(quickestTime);

            EntrySeries accuracySeries = new EntrySeries();
            accuracySeries.setEntries(accuracyEntries);
            accuracySeries.setLabel(getResources().getString(R.string.my_accuracy));
            accuracySeries.setOffset(lowestAccuracy);

            EntrySeries speedSeries = new EntrySeries();
            speedSeries.setEntries(speedEntries);
            speedSeries.setLabel(getResources().getString(R.string.my_speed));
            speedSeries.setOffset(lowestSpeed);

            // Series are handed over in the order time, speed, accuracy.
            ArrayList<EntrySeries> entrySeries = new ArrayList<EntrySeries>();
            entrySeries.add(timeSeries);
            entrySeries.add(speedSeries);
            entrySeries.add(accuracySeries);

            adapter.setTiers(entrySeries);
            // Sum of the totalpoints column over the level's rows; 0 when there are none.
            adapter.setPoints(totalScore);
        } finally {
            // Runs even if a query or adapter call throws, so the cursor is not left open.
            if (c != null) {
                c.close();
            }
        }
    }

    /**
     * Opens up 'MyMedals' activity when 'See My Medals' button is clicked.
     */
    private void openMedals() {
        // The transition animation is set right after startActivity so it applies to this launch.
        Intent intent = new Intent(getActivity(), MedalActivity.class);
        startActivity(intent);
        AnalyticsLogger.logEvent(AnalyticsEvents.GameEvents.myMedalClicked, null);
        getActivity().overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
    }

    @Override
    public void onClick(View v) {
        // Only the medals button is wired to this listener.
        switch (v.getId()) {
            case R.id.bt_stats_medals_button:
                openMedals();
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle bundle = getArguments();
        // Without a "game_level" argument the field keeps its default of 1.
        if (bundle != null && bundle.containsKey("game_level")) {
            gameLevel = bundle.getInt("game_level");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container.
        return inflater.inflate(R.layout.fragment_my_stats, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ListView listView = (ListView) view.findViewById(R.id.stats_list_view);
        totalPointsLayout = (RelativeLayout) view.findViewById(R.id.rl_total_points_layout);
        totalPointsText = (TextView) view.findViewById(R.id.tv_total_points);

        Button button = (Button) view.findViewById(R.id.bt_stats_medals_button);
        button.setOnClickListener(this);
        // The adapter must exist before loadStats, which calls its setters.
        adapter = new StatsAdapter(getActivity(), gameLevel);
        listView.setAdapter(adapter);
        loadStats(gameLevel);
    }

}
