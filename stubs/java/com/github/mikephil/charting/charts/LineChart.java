// Stand-in for MPAndroidChart's LineChart (MPAndroidChart is not on the registries here): keeps its
// data, axes and limit lines and draws them: the lines with their fill, the limit lines with their
// labels, the axis lines and labels, the description and the legend.
package com.github.mikephil.charting.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;

import java.util.List;

/**
 * Unlike MPAndroidChart, where LineChart derives from BarLineChartBase, this class extends View
 * directly, so it has only the methods defined here.
 */
public class LineChart extends View {
    private final Description description = new Description();
    private final Legend legend = new Legend();
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private LineData data;
    private float extraBottomOffset;
    /**
     * These touch and zoom flags are only stored; this stub handles no touch, while
     * MPAndroidChart's chart pans, zooms and highlights according to them.
     */
    private boolean touchEnabled = true;
    private boolean doubleTapToZoom = true;
    private boolean pinchZoom;
    private boolean scaleEnabled = true;
    private float phaseX = 1f;

    public LineChart(Context context) {
        super(context);
    }

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LineChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public Description getDescription() {
        return description;
    }

    public Legend getLegend() {
        return legend;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(LineData data) {
        this.data = data;
    }

    public LineData getData() {
        return data;
    }

    public void clear() {
        data = null;
        invalidate();
    }

    public LineData getLineData() {
        return data;
    }

    public void setExtraBottomOffset(float offset) {
        extraBottomOffset = offset;
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDoubleTapToZoomEnabled(boolean enabled) {
        doubleTapToZoom = enabled;
    }

    public void setPinchZoom(boolean enabled) {
        pinchZoom = enabled;
    }

    public void setScaleEnabled(boolean enabled) {
        scaleEnabled = enabled;
    }

    /** Draws the lines from left to right over the given time. */
    public void animateX(int durationMillis) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMillis);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phaseX = (Float) animation.getAnimatedValue();
                invalidate();
            }
        });
        animator.start();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float density = getResources().getDisplayMetrics().density;
        float textPx = axisLeft.getTextSize() * density;
        // The margins are fixed multiples of the left axis text size, whereas MPAndroidChart
        // measures labels and legend to size its offsets. For example, a text size of 10 at
        // density 2 gives a 60 px left margin, 40 px on the right and 20 px at the top.
        float left = getPaddingLeft() + textPx * 3;
        float right = getWidth() - getPaddingRight() - textPx * 2;
        float top = getPaddingTop() + textPx;
        float bottom = getHeight() - getPaddingBottom() - textPx * 2 - extraBottomOffset * density;
        if (data == null || right <= left || bottom <= top) {
            return;
        }
        xAxis.calculate(data.getXMin(), data.getXMax());
        axisLeft.calculate(data.getYMin(), data.getYMax());
        axisRight.calculate(data.getYMin(), data.getYMax());

        for (ILineDataSet set : data.getDataSets()) {
            if (set.isVisible()) {
                drawDataSet(canvas, set, left, top, right, bottom);
            }
        }
        // Only the left axis's limit lines are drawn.
        for (LimitLine line : axisLeft.getLimitLines()) {
            drawLimitLine(canvas, line, left, top, right, bottom, density);
        }
        drawAxis(canvas, xAxis, true, left, top, right, bottom, density);
        drawAxis(canvas, axisLeft, false, left, top, right, bottom, density);
        drawAxis(canvas, axisRight, false, right, top, left, bottom, density);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(description.getTextSize() * density);
        paint.setColor(description.getTextColor());
        paint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(description.getText(), right, bottom - 2 * density, paint);
        // The legend is drawn as coloured labels only, with no form shape before each label,
        // unlike MPAndroidChart's legend.
        if (legend.isEnabled()) {
            paint.setTextAlign(Paint.Align.LEFT);
            float x = left;
            for (ILineDataSet set : data.getDataSets()) {
                paint.setColor(set.getColor());
                canvas.drawText(set.getLabel() == null ? "" : set.getLabel(), x, getHeight() - getPaddingBottom(), paint);
                x += paint.measureText(set.getLabel() == null ? "" : set.getLabel()) + 8 * density;
            }
        }
    }

    private float toX(float value, float left, float right) {
        return left + (value - xAxis.getAxisMinimum()) / (xAxis.getAxisMaximum() - xAxis.getAxisMinimum()) * (right - left);
    }

    private float toY(AxisBase axis, float value, float top, float bottom) {
        return bottom - (value - axis.getAxisMinimum()) / (axis.getAxisMaximum() - axis.getAxisMinimum()) * (bottom - top);
    }

    private void drawDataSet(Canvas canvas, ILineDataSet set, float left, float top, float right, float bottom) {
        List<Entry> values = set.getValues();
        int count = Math.round(values.size() * phaseX);
        if (count == 0) {
            return;
        }
        Path line = new Path();
        for (int i = 0; i < count; i++) {
            float x = toX(values.get(i).getX(), left, right);
            // Every set is scaled against the left axis, whatever axis it depends on;
            // MPAndroidChart maps each set through the axis it is assigned to.
            float y = toY(axisLeft, values.get(i).getY(), top, bottom);
            if (i == 0) {
                line.moveTo(x, y);
            } else {
                line.lineTo(x, y);
            }
        }
        canvas.save();
        canvas.clipRect(left, top, right, bottom);
        if (set.isDrawFilledEnabled()) {
            Path fill = new Path(line);
            fill.lineTo(toX(values.get(count - 1).getX(), left, right), bottom);
            fill.lineTo(toX(values.get(0).getX(), left, right), bottom);
            fill.close();
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(set.getFillColor());
            canvas.drawPath(fill, paint);
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(set.getLineWidth() * getResources().getDisplayMetrics().density);
        paint.setColor(set.getColor());
        canvas.drawPath(line, paint);
        paint.setStyle(Paint.Style.FILL);
        for (int i = 0; i < count; i++) {
            float x = toX(values.get(i).getX(), left, right);
            float y = toY(axisLeft, values.get(i).getY(), top, bottom);
            if (set.isDrawCirclesEnabled()) {
                // Circles use a fixed 3 dp radius and the line colour, not the set's circle radius
                // and circle colours.
                canvas.drawCircle(x, y, 3 * getResources().getDisplayMetrics().density, paint);
            }
            if (set.isDrawValuesEnabled()) {
                // Values are formatted by the left axis's formatter and the current text size, not
                // by the set's own value formatter and text size.
                canvas.drawText(axisLeft.getFormattedLabel(values.get(i).getY()), x, y - 4, paint);
            }
        }
        canvas.restore();
    }

    private void drawLimitLine(Canvas canvas, LimitLine line, float left, float top, float right, float bottom, float density) {
        float y = toY(axisLeft, line.getLimit(), top, bottom);
        if (y < top || y > bottom) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(line.getLineWidth() * density);
        paint.setColor(line.getLineColor());
        canvas.drawLine(left, y, right, y, paint);
        if (line.getLabel() != null && !line.getLabel().isEmpty()) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(line.getTextColor());
            paint.setTextSize(line.getTextSize() * density);
            LimitLine.LimitLabelPosition position = line.getLabelPosition();
            boolean onLeft = position == LimitLine.LimitLabelPosition.LEFT_TOP || position == LimitLine.LimitLabelPosition.LEFT_BOTTOM;
            boolean above = position == LimitLine.LimitLabelPosition.LEFT_TOP || position == LimitLine.LimitLabelPosition.RIGHT_TOP;
            paint.setTextAlign(onLeft ? Paint.Align.LEFT : Paint.Align.RIGHT);
            canvas.drawText(line.getLabel(), onLeft ? left + 4 * density : right - 4 * density,
                    above ? y - 4 * density : y + paint.getTextSize() + 2 * density, paint);
        }
    }

    /** For a value axis, left is the side the axis stands on and right the far side. */
    private void drawAxis(Canvas canvas, AxisBase axis, boolean horizontal, float left, float top, float right, float bottom, float density) {
        if (!axis.isEnabled()) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        if (axis.isDrawAxisLineEnabled()) {
            paint.setStrokeWidth(axis.getAxisLineWidth() * density);
            paint.setColor(axis.getAxisLineColor());
            if (horizontal) {
                canvas.drawLine(left, bottom, right, bottom, paint);
            } else {
                canvas.drawLine(left, top, left, bottom, paint);
            }
        }
        if (!axis.isDrawLabelsEnabled()) {
            return;
        }
        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(axis.getTextSize() * density);
        int count = axis.getLabelCount();
        // Labels are spaced evenly between the axis minimum and maximum: with 0 to 100 and 5
        // labels, they fall at 0, 25, 50, 75 and 100. MPAndroidChart rounds its intervals to round
        // numbers unless a label count is forced.
        float step = (axis.getAxisMaximum() - axis.getAxisMinimum()) / (count - 1);
        for (int i = 0; i < count; i++) {
            float value = i == count - 1 ? axis.getAxisMaximum() : axis.getAxisMinimum() + step * i;
            String label = axis.getFormattedLabel(value);
            if (axis.isDrawGridLinesEnabled()) {
                // Grid lines are drawn in the axis line colour and whatever stroke width is
                // already set, not in the axis's own grid colour and grid width.
                paint.setColor(axis.getAxisLineColor());
                if (horizontal) {
                    float x = toX(value, left, right);
                    canvas.drawLine(x, top, x, bottom, paint);
                } else {
                    float y = toY(axis, value, top, bottom);
                    canvas.drawLine(Math.min(left, right), y, Math.max(left, right), y, paint);
                }
            }
            paint.setColor(axis.getTextColor());
            if (horizontal) {
                paint.setTextAlign(Paint.Align.CENTER);
                canvas.drawText(label, toX(value, left, right), bottom + paint.getTextSize() + 2 * density, paint);
            } else {
                paint.setTextAlign(left < right ? Paint.Align.RIGHT : Paint.Align.LEFT);
                canvas.drawText(label, left + (left < right ? -4 : 4) * density,
                        toY(axis, value, top, bottom) + paint.getTextSize() / 3, paint);
            }
        }
    }
}
