// Stand-in for MPAndroidChart's ILineDataSet: what a line chart reads from and sets on a data set.
package com.github.mikephil.charting.interfaces.datasets;

import com.github.mikephil.charting.data.Entry;

import java.util.List;

public interface ILineDataSet {
    List<Entry> getValues();

    String getLabel();

    int getColor();

    int getFillColor();

    float getLineWidth();

    boolean isDrawFilledEnabled();

    boolean isDrawValuesEnabled();

    boolean isDrawCirclesEnabled();

    boolean isVisible();

    void setDrawValues(boolean enabled);

    void setDrawFilled(boolean filled);

    void setVisible(boolean visible);
}
