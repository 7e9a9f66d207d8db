// Stand-in for MPAndroidChart's YAxis: a chart's left or right value axis.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
