// Stand-in for MPAndroidChart's AxisBase: an axis' range, labels, lines and limit lines. A range
// left unset follows the chart's data.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

import java.util.ArrayList;
import java.util.List;

public abstract class AxisBase extends ComponentBase {
    private final List<LimitLine> limitLines = new ArrayList<LimitLine>();
    private IAxisValueFormatter valueFormatter;
    private boolean drawAxisLine = true;
    private boolean drawGridLines = true;
    private boolean drawLabels = true;
    private float axisLineWidth = 1f;
    private int axisLineColor = Color.GRAY;
    private int labelCount = 6;
    private boolean forceLabels = false;
    private boolean customMinimum = false;
    private boolean customMaximum = false;
    public float mAxisMinimum = 0f;
    public float mAxisMaximum = 0f;

    public void setDrawAxisLine(boolean enabled) {
        drawAxisLine = enabled;
    }

    public boolean isDrawAxisLineEnabled() {
        return drawAxisLine;
    }

    public void setDrawGridLines(boolean enabled) {
        drawGridLines = enabled;
    }

    public boolean isDrawGridLinesEnabled() {
        return drawGridLines;
    }

    public void setDrawLabels(boolean enabled) {
        drawLabels = enabled;
    }

    public boolean isDrawLabelsEnabled() {
        return drawLabels;
    }

    public void setAxisLineWidth(float width) {
        axisLineWidth = width;
    }

    public float getAxisLineWidth() {
        return axisLineWidth;
    }

    public void setAxisLineColor(int color) {
        axisLineColor = color;
    }

    public int getAxisLineColor() {
        return axisLineColor;
    }

    public void setLabelCount(int count, boolean force) {
        labelCount = Math.max(2, Math.min(25, count));
        forceLabels = force;
    }

    public int getLabelCount() {
        return labelCount;
    }

    public void setAxisMinimum(float min) {
        customMinimum = true;
        mAxisMinimum = min;
    }

    public void setAxisMaximum(float max) {
        customMaximum = true;
        mAxisMaximum = max;
    }

    public float getAxisMinimum() {
        return mAxisMinimum;
    }

    public float getAxisMaximum() {
        return mAxisMaximum;
    }

    /** Sets the range from the data, keeping the ends that were set by hand. */
    public void calculate(float dataMin, float dataMax) {
        if (!customMinimum) {
            mAxisMinimum = dataMin;
        }
        if (!customMaximum) {
            mAxisMaximum = dataMax;
        }
        // Equal ends only raise the maximum here, so 5..5 becomes 5..6; MPAndroidChart also lowers
        // the minimum by 1, giving 4..6.
        if (mAxisMaximum == mAxisMinimum) {
            mAxisMaximum += 1f;
        }
    }

    public void addLimitLine(LimitLine line) {
        limitLines.add(line);
    }

    public void removeAllLimitLines() {
        limitLines.clear();
    }

    public List<LimitLine> getLimitLines() {
        return limitLines;
    }

    public void setValueFormatter(IAxisValueFormatter formatter) {
        valueFormatter = formatter;
    }

    /**
     * Takes the value itself, where MPAndroidChart's getFormattedLabel takes an index into the
     * axis' computed entries.
     */
    public String getFormattedLabel(float value) {
        if (valueFormatter != null) {
            return valueFormatter.getFormattedValue(value, this);
        }
        // MPAndroidChart falls back to its default decimal formatter when no formatter is set.
        return value == (int) value ? String.valueOf((int) value) : String.valueOf(value);
    }
}
