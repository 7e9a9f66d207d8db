package com.rensatia.android.dextrlite.game.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rensatia.android.dextr.R;
import com.rensatia.android.dextrlite.analytics.AnalyticsEvents;
import com.rensatia.android.dextrlite.analytics.AnalyticsLogger;
import com.rensatia.android.dextrlite.preferences.LevelPreferences;
import com.rensatia.android.dextrlite.game.activity.ChooseLevelActivity;
import com.rensatia.android.dextrlite.game.activity.ShareActivity;
import com.rensatia.android.dextrlite.game.medal.MedalUtils;
import com.rensatia.android.dextrlite.game.model.EntrySeries;
import com.rensatia.android.dextrlite.game.model.MedalTierSet;
import com.rensatia.android.dextrlite.game.StringFormatter.GameHelper;
import com.rensatia.android.dextrlite.game.view.CustomLineChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Stats Adapter
 *
 * Populates the chart for each tier statistic.
 *
 */
public class StatsAdapter extends BaseAdapter implements View.OnClickListener {

    /**
     * View holder.
     */
    private static class ViewHolder {
        TextView tvBestLabel; // my best
        LinearLayout llPlayGame;
        ImageButton ibPlayGame;
        ImageView ivCategoryIcon;
        TextView tvUnit;
        TextView tvHeader;
        ImageButton ibShare;
        CustomLineChart chart;
    }

    private MedalTierSet profile;
    private int levelId;
    private final Context context;
    private int points;
    private float quickestTime;
    private int fastestSpeed;
    private float highestAccuracy;
    private List<EntrySeries> tiers;
    private boolean locked = false;
    private final LayoutInflater inflater;

    // medal tier range limits of the current category
    // used to draw the limit (lines) in the graph
    private float platinumLimit = -1;
    private float goldLimit = -1;
    private float silverLimit = -1;
    private float bronzeLimit = -1;

    /**
     * Constructor to create an object
     *
     * @param context
     * @param levelId
     */
    public StatsAdapter(Context context, int levelId) {
        // The level id passed here is used only to load the profile. The levelId field stays 0
        // until setLevelId is called, and that setter does not reload the profile.
        this.context = context;
        inflater = (LayoutInflater) this.context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // get the appropriate level profile
        profile = LevelPreferences.getLevelConfig(levelId, context);
    }

    /**
     * Set the points attained in this level.
     * This is included in the share text.
     *
     * @param points
     */
    public void setPoints(int points) {
        // Like the other value setters here, this does not refresh the list; the new value shows
        // on the next bind. Only setTiers calls notifyDataSetChanged.
        this.points = points;
    }

    /**
     * Set the quickest time attained in this level.
     * This is included in the share text.
     *
     * @param time
     */
    public void setQuickestTime(float time) {
        this.quickestTime = time;
    }

    /**
     * Set the current level
     * @param level
     */
    public void setLevelId(int level) {
        this.levelId = level;
    }

    /**
     * Set the highest speed attained in this level.
     * This is included in the share text.
     *
     * @param speed
     */
    public void setFastestSpeed(int speed) {
        this.fastestSpeed = speed;
    }

    /**
     * Set the highest accuracy
     * @param accuracy
     */
    public void setHighestAccuracy (float accuracy) {
        this.highestAccuracy = accuracy;
    }


    /**
     * Set the gameplay tier data.
     *
     * @param chartData
     */
    public void setTiers(ArrayList<EntrySeries> chartData) {
        this.tiers = chartData;
        // Rebinds every visible row, which recomputes the limits and axes from the current field
        // values.
        notifyDataSetChanged();
    }


    /**
     * Set whether the user is allowed to select a certain stat or not.
     * In other words, they may or may not play the particular level/category.
     * @param locked
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }


    public int getCount() {
        // A tier list that has not been set counts as empty.
        return (tiers != null) ? tiers.size() : 0;
    }


    public Object getItem(int position) {
        // Returns null when the tier list has not been set.
        return (tiers != null) ? tiers.get(position) : null;
    }


    public long getItemId(int position) {
        // The position doubles as the id, so ids are stable only while the tier order is
        // unchanged.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new row is built only when none is recycled, but every row, new or reused, is rebound.
        // All per-row state must therefore be set in bindRow.
        View rowView = convertView;
        if (rowView == null) {
            // new view
            rowView = createRow(position);
        }
        bindRow(position, rowView);
        return rowView;
    }

    /**
     * Bind the row to its View.
     * The appropriate stats are set in here.
     *
     * @param position
     * @param itemView
     */
    private void bindRow(int position, View itemView) {
        // Position decides the category everywhere in this adapter: 0 is time, 1 is speed and 2 is
        // accuracy, so the tiers list must keep that order. When a row has no data points, its
        // chart is cleared and its share button and best label are hidden.
        ViewHolder holder = (ViewHolder) itemView.getTag();
        EntrySeries series = tiers.get(position);
        ArrayList<Entry> dataPoints = series.getEntries();

        // The header shows the series title, which onClick later compares to identify the category
        // when sharing.
        holder.tvHeader.setText(series.getLabel()); // set the header (Time, Speed or Accuracy)
        holder.chart.getAxisLeft().removeAllLimitLines();

        if (dataPoints != null && dataPoints.size() > 0) {
            LineData data;
            holder.llPlayGame.setVisibility(View.GONE);
            holder.tvBestLabel.setVisibility(View.VISIBLE);
            holder.ibShare.setVisibility(View.VISIBLE);
            // Replaces the Integer position stored by createRow with the row view itself. onClick
            // casts this tag to a View so it can capture and read the row.
            holder.ibShare.setTag(itemView);
            // Fills the shared tier-limit fields for this category. It must run before any
            // addLimitLine call below, because those calls read the fields, and the fields hold
            // whichever category was bound last.
            loadLimits(position);

            // load the graph
            showChartData(dataPoints, series, holder.chart);

            String tier = MedalUtils.getSpeedTierName(quickestTime, profile);
            // All three tiers are computed on every bind, although each row uses only the one for
            // its category.
            String accuracyTier = MedalUtils.getAccuracyTierName(highestAccuracy, profile);
            String speedTier = MedalUtils.getTenacityTierName(fastestSpeed, profile);

            // The right axis spans 0 to the number of points in the series.
            holder.chart.getAxisRight().setAxisMaximum(dataPoints.size());
            holder.chart.getAxisRight().setAxisMinimum(0);


            // A locked row shows the play button instead of the best label and share button, and
            // its chart takes no touches.
            if (locked) {
                // User cannot select the category
                holder.llPlayGame.setVisibility(View.VISIBLE);
                holder.tvBestLabel.setVisibility(View.GONE);
                // Disabling touch also stops chart highlighting on locked rows.
                holder.chart.setEnabled(false);
                holder.chart.setClickable(false);
                holder.chart.setTouchEnabled(false);
                holder.ibShare.setVisibility(View.GONE);
                setCategoryIcon(holder, position);
            } else {
                // user can view the category
                holder.llPlayGame.setVisibility(View.GONE);
                holder.tvBestLabel.setVisibility(View.VISIBLE);
                // The header icon, unit and best-value text are set only for unlocked rows; locked
                // rows set just the icon.
                bindHeader(holder, position);
                holder.chart.setEnabled(true);
                holder.chart.setClickable(true);
                holder.chart.setTouchEnabled(true);
                holder.ibShare.setVisibility(View.VISIBLE);
                // Recycled rows keep their earlier limit lines, so they are cleared before this
                // bind adds its own. Without this, the lines pile up on every reuse.
                holder.chart.getAxisLeft().removeAllLimitLines();

                switch (position) {
                    case 0:
                        float maxTime;
                        // Platinum and Gold show all four lines, Silver shows gold down, and any
                        // other tier, including none, shows silver and bronze. The floor sits 1
                        // below the Platinum, Gold or Silver threshold respectively.
                        if (tier.equals("Platinum") || tier.equals("Gold")) {
                            addLimitLine(holder.chart, position, context.getString(R.string.platinum), (int) platinumLimit, LimitLine.LimitLabelPosition.LEFT_TOP);
                            addLimitLine(holder.chart, position, context.getString(R.string.gold), (int) goldLimit, LimitLine.LimitLabelPosition.LEFT_TOP);
                            addLimitLine(holder.chart, position, context.getString(R.string.silver), (int) silverLimit, LimitLine.LimitLabelPosition.LEFT_TOP);
                            addLimitLine(holder.chart, position, context.getString(R.string.bronze), (int) bronzeLimit, LimitLine.LimitLabelPosition.LEFT_TOP);

                            maxTime = MedalUtils.getSpeedThreshold(context, levelId, "Platinum");
                            holder.chart.getAxisLeft().setAxisMinimum(maxTime - 1);
                        } else if (tier.equals("Silver")) {
                            addLimitLine(holder.chart, position, context.getString(R.string.gold), (int) goldLimit, LimitLine.LimitLabelPosition.LEFT_TOP);
                            addLimitLine(holder.chart, position, context.getString(R.string.silver), (int) silverLimit, LimitLine.LimitLabelPosition.LEFT_TOP);
                            addLimitLine(holder.chart, position, context.getString(R.string.bronze), (int) bronzeLimit, LimitLine.LimitLabelPosition.LEFT_TOP);

                            maxTime = MedalUtils.getSpeedThreshold(context, levelId, "Gold");
                            holder.chart.getAxisLeft().setAxisMinimum(maxTime - 1);
                        } else {
                            addLimitLine(holder.chart, position, context.getString(R.string.silver), (int) silverLimit, LimitLine.LimitLabelPosition.LEFT_TOP);
                            addLimitLine(holder.chart, position, context.getString(R.string.bronze), (int) bronzeLimit, LimitLine.LimitLabelPosition.LEFT_TOP);

                            maxTime = MedalUtils.getSpeedThreshold(context, levelId, "Silver");
                            holder.chart.getAxisLeft().setAxisMinimum(maxTime - 1);
                        }
                        float minTime = MedalUtils.getSpeedThreshold(context, levelId, "Bronze");
                        // This maximum is replaced further down by the data's largest value plus
                        // 2, because that block runs for every time row.
                        holder.chart.getAxisLeft().setAxisMaximum(minTime + 10);
                        break;

                    case 1:
                        int maxSpeed;
                        // This uses the same grouping as time. The axis top is padded above the
                        // threshold by 50, 30 or 20 per branch, and the floor is set further down
                        // from the best speed.
                        if (speedTier.equals("Platinum") || speedTier.equals("Gold")) {
                            addLimitLine(holder.chart, position, context.getString(R.string.platinum), (int) platinumLimit, LimitLine.LimitLabelPosition.LEFT_TOP);
                            addLimitLine(holder.chart, position, context.getString(R.string.gold), (int) goldLimit, LimitLine.LimitLabelPosition.LEFT_TOP);
                            addLimitLine(holder.chart, position, context.getString(R.string.silver), (int) silverLimit, LimitLine.LimitLabelPosition.LEFT_TOP);
                            addLimitLine(holder.chart, position, context.getString(R.string.bronze), (int) bronzeLimit, LimitLine.LimitLabelPosition.LEFT_TOP);

                            maxSpeed = MedalUtils.getTenacityThreshold(context, levelId, "Platinum");
                            holder.chart.getAxisLeft().setAxisMaximum(maxSpeed + 50);
                        } else if (speedTier.equals("Silver")) {
                            addLimitLine(holder.chart, position, context.getString(R.string.gold), (int) goldLimit, LimitLine.LimitLabelPosition.LEFT_TOP);
                            addLimitLine(holder.chart, position, context.getString(R.string.silver), (int) silverLimit, LimitLine.LimitLabelPosition.LEFT_TOP);
                            addLimitLine(holder.chart, position, context.getString(R.string.bronze), (int) bronzeLimit, LimitLine.LimitLabelPosition.LEFT_TOP);

                            maxSpeed = MedalUtils.getTenacityThreshold(context, levelId, "Gold");
                            holder.chart.getAxisLeft().setAxisMaximum(maxSpeed + 30);
                        } else {
                            addLimitLine(holder.chart, position, context.getString(R.string.silver), (int) silverLimit, LimitLine.LimitLabelPosition.LEFT_TOP);
                            addLimitLine(holder.chart, position, context.getString(R.string.bronze), (int) bronzeLimit, LimitLine.LimitLabelPosition.LEFT_TOP);

                            maxSpeed = MedalUtils.getTenacityThreshold(context, levelId, "Silver");
                            holder.chart.getAxisLeft().setAxisMaximum(maxSpeed + 20);
                        }
                        break;

                    case 2:

                        // TextUtils.isEmpty treats null and "" alike, and both mean no accuracy
                        // tier. With a tier, the axis tops out at 101, just above the fixed
                        // platinum line at 100. Without one, the top is 1 above the bronze
                        // threshold.
                        if (!TextUtils.isEmpty(accuracyTier)) {
                            // an accuracy tier has been attained
                            addLimitLine(holder.chart, position, context.getString(R.string.platinum), (int) platinumLimit, LimitLine.LimitLabelPosition.LEFT_BOTTOM);
                            addLimitLine(holder.chart, position, context.getString(R.string.bronze), (int) bronzeLimit, LimitLine.LimitLabelPosition.LEFT_BOTTOM);

                            // At 101, the platinum line at 100 stays inside the visible range.
                            holder.chart.getAxisLeft().setAxisMaximum(101);
                        } else {
                            addLimitLine(holder.chart, position, context.getString(R.string.bronze), (int) bronzeLimit, LimitLine.LimitLabelPosition.LEFT_BOTTOM);
                            float max = MedalUtils.getAccuracyThreshold(context, levelId, "Bronze");
                            holder.chart.getAxisLeft().setAxisMaximum(max + 1);
                        }

                        break;
                }
            }


            // Forcing 3 labels puts one at each end of the axis and one in between.
            holder.chart.getAxisLeft().setLabelCount(3, true);

            // best result of the series, used as the lower bound for speed and accuracy
            float best = series.getOffset();

            // Set by showChartData above, so it is not null here.
            data = holder.chart.getData();

            // This block runs for locked rows too. For time, a slowest game of 34.5 s gives an
            // axis top of 36.5.
            if (position == 0) {
                // time
                float max = data.getYMax() + 2;
                holder.chart.getAxisLeft().setAxisMaximum(max);
            } else if (position == 2) {
                // accuracy
                if (best < 0) {
                    best = 0;
                } else if ((best - 5) > 0){
                    best -= 5;
                }

                holder.chart.getAxisLeft().setAxisMinimum(best);
            } else {
                // speed
                if (best < 0) {
                    best = 0;
                } else if ((best - 10) > 0) {
                    best -= 10;
                }

                holder.chart.getAxisLeft().setAxisMinimum(best);
            }


            // With three forced labels, the formatter from configureXAxis numbers the two ends and
            // gives the middle one the games-played text.
            holder.chart.getXAxis().setLabelCount(3, true);

            float xMax = data.getXMax();
            // An x maximum of 1 or less is treated as a single game. The axis is fixed to 0..1,
            // the line is hidden, and its value is drawn as a pale unlabelled limit line,
            // truncated to an int.
            if (xMax <= 1) {
                holder.chart.getXAxis().setAxisMaximum(1);
                holder.chart.getXAxis().setAxisMinimum(0);

                // single game: hide the series and mark its value with an unlabelled limit line
                addLimitLine(holder.chart, -1, "", (int) data.getYMax(), LimitLine.LimitLabelPosition.LEFT_TOP);

                // Hides the values, the fill and the line of every data set, leaving only the
                // limit lines visible.
                setSeriesVisible(holder.chart, false);
            } else {
                holder.chart.getXAxis().setAxisMinimum(1);
                // For more than one game, the axis starts at 1 and ends at the last x value.
                holder.chart.getXAxis().setAxisMaximum(data.getXMax());
            }

        } else {
            holder.chart.clear();
            holder.tvBestLabel.setVisibility(View.GONE);
            holder.ibShare.setVisibility(View.GONE);
            holder.ibShare.setTag(position);
        }
    }

    /**
     * Set the category header icon.
     * e.g. clock icon for time.
     *
     * @param holder
     * @param position
     */
    private void setCategoryIcon(ViewHolder holder, int position) {
        switch (position) {
            case 0:
                holder.ivCategoryIcon.setImageResource(R.mipmap.icon_time);
                break;
            case 1:
                holder.ivCategoryIcon.setImageResource(R.mipmap.icon_speed_very_fast);
                break;
            case 2:
                holder.ivCategoryIcon.setImageResource(R.mipmap.icon_accuracy_very_high);
                break;
        }
    }


    /**
     * Bind header resources to their views.
     * e.g. time -> header = quick time,
     * title = seconds, icons etc
     *
     * @param holder
     * @param position
     */
    private void bindHeader(ViewHolder holder, int position) {
        switch (position) {
            case 0:
                holder.ivCategoryIcon.setImageResource(R.mipmap.icon_time);
                String timeUnit = "(" + context.getString(R.string.seconds_text) + ")";
                holder.tvUnit.setText(timeUnit);
                holder.tvBestLabel.setText(context.getString(R.string.my_quickest_time, quickestTime));
                break;
            case 1:
                holder.ivCategoryIcon.setImageResource(R.mipmap.icon_speed_very_fast);
                String speedUnit = "(" + context.getString(R.string.characters_per_minute) + ")";
                holder.tvUnit.setText(speedUnit);
                holder.tvBestLabel.setText(context.getString(R.string.my_fastest_speed, fastestSpeed));
                break;
            case 2:
                holder.ivCategoryIcon.setImageResource(R.mipmap.icon_accuracy_very_high);


                String accuracyTxt = "(" + context.getString(R.string.accuracy_percentage) +")";
                holder.tvUnit.setText(accuracyTxt);
                holder.tvBestLabel.setText(context.getString(R.string.my_highest_accuracy, highestAccuracy));
                break;
        }
    }


    /**
     * Load the tier cut-offs/thresholds.
     *
     * @param position
     */
    private void loadLimits(int position) {
        switch (position) {
            case 0:
                // time thresholds
                platinumLimit = getPlatinumTime();
                goldLimit = getGoldTime();
                silverLimit = getSilverTime();
                bronzeLimit = getBronzeTime();
                break;
            case 1:
                platinumLimit = getPlatinumSpeed();
                goldLimit = getGoldSpeed();
                silverLimit = getSilverSpeed();
                bronzeLimit = getBronzeSpeed();
                break;
            case 2:
                // The accuracy platinum limit is fixed at 100 rather than read from the profile.
                platinumLimit = 100;
                goldLimit = getGoldAccuracy();
                silverLimit = getSilverAccuracy();
                bronzeLimit = getBronzeAccuracy();
                break;
        }
    }


    /**
     * Creates a row including its View and
     * its View Holder.
     * This is assigned as the row tag.
     *
     * @param position
     * @return
     */
    private View createRow(int position) {
        ViewHolder holder = new ViewHolder();
        View rowView;
        // Inflated without a parent, so the row's root layout parameters come from the list when
        // the row is attached.
        rowView = inflater.inflate(R.layout.listview_my_stats, null);

        holder.tvBestLabel = (TextView) rowView.findViewById(R.id.tv_stats_my_best_label);
        holder.llPlayGame = (LinearLayout) rowView.findViewById(R.id.ll_stats_play_game);
        holder.ibPlayGame = (ImageButton) rowView.findViewById(R.id.ib_stats_play_icon);
        holder.ivCategoryIcon = (ImageView) rowView.findViewById(R.id.iv_category_icon);
        holder.tvUnit = (TextView) rowView.findViewById(R.id.tv_stats_header_unit);
        holder.tvHeader = (TextView) rowView.findViewById(R.id.tv_stats_header);
        holder.ibShare = (ImageButton) rowView.findViewById(R.id.ib_stats_share_button);
        holder.chart = (CustomLineChart) rowView.findViewById(R.id.chart);
        // Clears the chart's default description text.
        holder.chart.getDescription().setText(""); // remove the default text
        holder.ibPlayGame.setOnClickListener(this);
        holder.ibShare.setOnClickListener(this);
        // This tag is temporary; bindRow replaces it with the row view when the row has data.
        holder.ibShare.setTag(position); // set the table row/position

        // Set only when the row is created, so a recycled row is not animated again.
        holder.chart.animateX(1000); // animate the chart
        holder.chart.getLegend().setEnabled(false); // hide the legend
        holder.chart.setExtraBottomOffset(5f);
        holder.chart.setDoubleTapToZoomEnabled(false); // do not allow zooming
        holder.chart.setPinchZoom(false);
        holder.chart.setScaleEnabled(false); // do not allow scaling


        // configure the right axis
        YAxis axisRight = holder.chart.getAxisRight();
        // The right axis draws only its labels, with no axis line or grid.
        axisRight.setTextColor(Color.WHITE);
        axisRight.setDrawAxisLine(false); // disallow axis line
        axisRight.setDrawGridLines(false); // disallow drawing of grid lines


        // configure the left axis
        YAxis axisLeft = holder.chart.getAxisLeft();
        axisLeft.setTextSize(12f);
        axisLeft.setTextColor(Color.GRAY);
        axisLeft.setDrawAxisLine(true);
        axisLeft.setAxisLineWidth(1f);
        axisLeft.setAxisLineColor(Color.BLACK);
        axisLeft.setDrawGridLines(false); // do not draw grid lines
        // These left-axis minimum and label-count values are defaults; bindRow resets them for
        // rows with data.
        axisLeft.setAxisMinimum(1);
        // Forced label counts place labels exactly at the axis ends.
        axisLeft.setLabelCount(4, true);

        /**
         * Configure the X axis
         */
        XAxis xAxis = holder.chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM); // set the x axis position to the bottom
        xAxis.setTextSize(12f);
        xAxis.setTextColor(Color.GRAY);

        xAxis.setDrawAxisLine(true);
        xAxis.setAxisLineColor(Color.BLACK);
        xAxis.setAxisLineWidth(1f);

        xAxis.setDrawGridLines(false); // disable gridlines
        // This default minimum is reset by bindRow to 0 or 1, depending on the number of games.
        xAxis.setAxisMinimum(0); // set the minimum
        configureXAxis(holder.chart);


        rowView.setTag(holder);
        return rowView;
    }

    /**
     * Configure the X axis, i.e. the horizontal axis.
     * Show the number of games that were played in
     * the respective category.
     *
     * @param chart
     */
    private void configureXAxis(CustomLineChart chart) {
        // The formatter reads the axis bounds at draw time, so it follows whatever minimum and
        // maximum bindRow sets.
        XAxis chartX;
        chartX = chart.getXAxis();
        chartX.setDrawLabels(true);
        chartX.setValueFormatter(new IAxisValueFormatter() {
            @Override
            public String getFormattedValue(float value, AxisBase axis) {
                String axisLabel;
                // Only the two ends of the axis show a number; every label in between shows the
                // games-played text. With the forced count of 3 set in bindRow, an axis from 1 to
                // 12 reads "1", games played, "12".
                if (value != axis.getAxisMaximum() && value != axis.getAxisMinimum()) {
                    axisLabel = context.getString(R.string.games_played);
                } else {
                    axisLabel = String.valueOf((int) value);
                }
                return axisLabel;
            }

        });
        chartX.setPosition(XAxis.XAxisPosition.BOTTOM);
        chartX.setDrawGridLines(false); // remove grid lines
    }

    /**
     * Adds one horizontal line to the left axis at the given value. A categoryPosition of -1 gives
     * a line with no label text.
     */
    private void addLimitLine(CustomLineChart chart, int categoryPosition, String label, int value, LimitLine.LimitLabelPosition pos) {
        LimitLine ll;
        // The value is an int, so a fractional threshold is truncated before drawing. For example,
        // 12.8 is placed and labelled as 12.
        ll = new LimitLine(value);
        ll.setLabelPosition(pos);
        ll.setLineWidth(1.5f);
        ll.setTextSize(12f);
        // The colour is picked by matching the label text against the English tier names. Any
        // other text, including the empty label, gets the thin pale line.
        if (label.equalsIgnoreCase("Bronze")) {
            ll.setLineColor(0xDDcd7f32);
            ll.setTextColor(0xDDcd7f32);
        } else if (label.equalsIgnoreCase("Silver")) {
            ll.setLineColor(0xDD888888);
            ll.setTextColor(0xDD888888);
        } else if (label.equalsIgnoreCase("Gold")) {
            ll.setLineColor(0xDDFFD700);
            ll.setTextColor(0xDDFFD700);
        } else if (label.equalsIgnoreCase("Platinum")) {
            ll.setLineColor(0xDDAAAAAA);
            ll.setTextColor(0xDDAAAAAA);
        } else {
            // unlabelled limit line
            ll.setLineColor(0xDDFCE3B8);
            ll.setLineWidth(0.75f);
        }

        String labelText = "";
        // Chooses the unit for the label text. Any position other than 0, 1 or 2 leaves the label
        // empty.
        switch (categoryPosition) {
            case 0: // seconds
                labelText = String.format(context.getString(R.string.limit_line_formatter), label, value, context.getString(R.string.seconds_unit));
                break;
            case 1: // cpm
                labelText = String.format(context.getString(R.string.limit_line_formatter), label, value, context.getString(R.string.cpm));
                break;
            case 2: // accuracy
                labelText = String.format(context.getString(R.string.limit_line_formatter), label, value, context.getString(R.string.accuracy_percentage));
                break;
            case -1: // no label
                labelText = "";
                break;
        }


        ll.setLabel(labelText);


        chart.getAxisLeft().addLimitLine(ll);
    }


    /**
     * Set the data visibility.
     * This includes the data points, the point labels, the series line color etc.
     *
     * @param chart
     * @param isVisible
     */
    private void setSeriesVisible(CustomLineChart chart, boolean isVisible) {
        // Applies to every data set on the chart, then invalidates so the change is drawn at once.
        List<ILineDataSet> dataSets = chart.getLineData().getDataSets();
        for (ILineDataSet dataSet : dataSets) {
            // show or hide the data labels
            dataSet.setDrawValues(isVisible);
            dataSet.setDrawFilled(isVisible);
            dataSet.setVisible(isVisible);
        }
        // update the chart to show the changes
        chart.invalidate();
    }


    /**
     * Render the line chart.
     *
     * @param dataPoints
     * @param series
     */
    private void showChartData(ArrayList<Entry> dataPoints, EntrySeries series, CustomLineChart chart) {
        LineDataSet rangeDataset;
        // Both colours carry an alpha of 0xDD, so the line and fill are slightly translucent.
        final int FILL_COLOR = 0xDDF9D9A2;
        final int LINE_COLOR = 0xDDFF6602;

        // A new data object replaces the chart's data on every bind. A series hidden for a single
        // game therefore does not stay hidden when the row is reused.
        rangeDataset = new LineDataSet(dataPoints, series.getLabel()); // range data points

        rangeDataset.setDrawValues(false); // do not draw the point values
        rangeDataset.setLineWidth(1.2f);
        rangeDataset.setColor(LINE_COLOR); // set line color
        // Straight segments join the points, and circles are not drawn at each point.
        rangeDataset.setMode(LineDataSet.Mode.LINEAR);
        rangeDataset.setDrawFilled(true);
        rangeDataset.setFillColor(FILL_COLOR);
        rangeDataset.setDrawCircles(false);

        List<ILineDataSet> dataSets = new ArrayList<>();
        dataSets.add(rangeDataset); // add the data points to the series

        LineData data = new LineData(dataSets);
        chart.setData(data); // set the data to the chart
        chart.invalidate();
    }


    /**
     * Returns the bronze threshold for accuracy
     *
     * @return
     */
    private float getBronzeAccuracy() {
        // The accuracy thresholds come from the profile loaded in the constructor.
        return profile.getAccuracyTiers().getBronze();
    }


    /**
     * Returns the silver threshold for accuracy
     *
     * @return
     */
    private float getSilverAccuracy() {
        return profile.getAccuracyTiers().getSilver();
    }

    /**
     * Returns the gold threshold for accuracy
     *
     * @return
     */
    private float getGoldAccuracy() {
        return profile.getAccuracyTiers().getGold();
    }

    /**
     * Returns the bronze threshold for time
     *
     * @return
     */
    private float getBronzeTime() {
        // The time thresholds are read from getSpeedTiers, and the speed thresholds below from
        // getTenacityTiers.
        return profile.getSpeedTiers().getBronze();
    }

    /**
     * Returns the silver threshold for time
     *
     * @return
     */
    private float getSilverTime() {
        return profile.getSpeedTiers().getSilver();
    }

    /**
     * Returns the gold threshold for time
     *
     * @return
     */
    private float getGoldTime() {
        return profile.getSpeedTiers().getGold();
    }

    /**
     * Returns the platinum threshold for time
     *
     * @return
     */
    private float getPlatinumTime() {
        return profile.getSpeedTiers().getPlatinum();
    }

    /**
     * Returns the bronze threshold for speed
     *
     * @return
     */
    private int getBronzeSpeed() {
        return profile.getTenacityTiers().getBronze();
    }

    /**
     * Returns the silver threshold for speed
     *
     * @return
     */
    private int getSilverSpeed() {
        return profile.getTenacityTiers().getSilver();
    }

    /**
     * Returns the gold threshold for speed
     *
     * @return
     */
    private int getGoldSpeed() {
        return profile.getTenacityTiers().getGold();
    }

    /**
     * Returns the platinum threshold for speed
     *
     * @return
     */
    private int getPlatinumSpeed() {
        return profile.getTenacityTiers().getPlatinum();
    }


    @Override
    public void onClick(View view) {
        Intent intent;

        // The play and share buttons of every row share this listener and are told apart by view
        // id.
        switch (view.getId()) {

            case R.id.ib_stats_play_icon:
                // play the selected game
                intent = new Intent(context, ChooseLevelActivity.class);
                // The context is cast to an Activity here and below, so the adapter must be
                // created with an Activity. The current screen is closed after the level chooser
                // opens.
                AnalyticsLogger.logEvent(AnalyticsEvents.GameEvents.playSelectedFromStats, null);
                context.startActivity(intent);
                ((Activity)context).overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                ((Activity)context).finish();
                break;


            case R.id.ib_stats_share_button:
                //
                // share this category stats
                //
                intent = new Intent(context, ShareActivity.class);
                // Taken from the field, so setLevelId must have been called for the shared level
                // to be correct.
                intent.putExtra("LEVEL_ID", levelId);
                String shareText;
                // the row view is stored as the share button tag
                View rowView = (View)view.getTag();
                // blend in the text and share
                TextView tvHeader = (TextView)rowView.findViewById(R.id.tv_stats_header);
                String headerTxt = (String)tvHeader.getText();

                String pointsStr = String.format(context.getString(R.string.share_points), points);

                // The category is recognised by the header text, which comes from the series
                // title, so the titles must match these strings. Any other header is shared as
                // speed.
                if (headerTxt.equalsIgnoreCase(context.getString(R.string.quick_time))){
                    shareText = pointsStr + " " + String.format(context.getString(R.string.my_quickest_time), quickestTime);
                } else if (headerTxt.equalsIgnoreCase(context.getString(R.string.my_accuracy))){
                    shareText = pointsStr + " " + String.format(context.getString(R.string.my_highest_accuracy), highestAccuracy);
                } else {
                    shareText = pointsStr + " " + String.format(context.getString(R.string.my_fastest_speed), fastestSpeed);
                }

                // Hides the share button so it is not part of the captured image. It is shown
                // again after the share screen is started.
                view.setVisibility(View.GONE);
                Bitmap bitmap = GameHelper.captureView(rowView, rowView.getWidth(), rowView.getHeight());
                // The captured row image is saved by GameHelper and passed on through the extra.
                intent.putExtra("BITMAP", GameHelper.saveBitmap(context, bitmap));
                intent.putExtra("Share result", "graph");
                intent.putExtra("Share text", shareText);

                // analytics
                Bundle params = new Bundle();
                params.putInt("LEVEL_ID", levelId);
                params.putString("Share result", "graph");
                params.putString("Share text", shareText);
                AnalyticsLogger.logEvent2(AnalyticsEvents.GameEvents.shareGraph, params);

                context.startActivity(intent);
                // Runs after startActivity returns, so the button is visible again when the user
                // comes back.
                view.setVisibility(View.VISIBLE);
                ((Activity)context).overridePendingTransition(R.anim.slide_in_up, R.anim.slide_out_up);
                break;
        }
    }
}
