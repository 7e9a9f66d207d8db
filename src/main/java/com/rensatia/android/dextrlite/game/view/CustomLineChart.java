/*
 * A line chart view from the charting library with its three standard constructors; detaching from
 * a window swallows any exception the chart throws.
 */
package com.rensatia.android.dextrlite.game.view;

import android.content.Context;
import android.util.AttributeSet;

import com.github.mikephil.charting.charts.LineChart;

public class CustomLineChart extends LineChart {

    public CustomLineChart(Context context, AttributeSet attrs,
                           int defStyle) {
        super(context, attrs, defStyle);
    }

    public CustomLineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLineChart(Context context) {
        super(context);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Any exception from the parent's detach is caught and dropped without logging, so it
        // never reaches the caller.
        try {
            super.onDetachedFromWindow();
        } catch (Exception e) {

        }
    }
}
