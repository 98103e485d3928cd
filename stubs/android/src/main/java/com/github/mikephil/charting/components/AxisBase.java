// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.AxisBase (v3.0 API; the library is
// on JitPack only): the axis settings that the plain charts.LineChart stand-in draws with.
package com.github.mikephil.charting.components;

import android.graphics.Color;

import com.github.mikephil.charting.formatter.IAxisValueFormatter;

public abstract class AxisBase {

	private IAxisValueFormatter valueFormatter;
	private float axisMinimum = Float.NaN, axisMaximum = Float.NaN;
	private float granularity = 1f;
	private int labelCount = 6;
	private int textColor = Color.BLACK;

	public void setValueFormatter(IAxisValueFormatter f) {
		valueFormatter = f;
	}

	/** null: the value itself. */
	public IAxisValueFormatter getValueFormatter() {
		return valueFormatter;
	}

	public void setAxisMinimum(float min) {
		axisMinimum = min;
	}

	public void setAxisMaximum(float max) {
		axisMaximum = max;
	}

	/** NaN: from the data. */
	public float getAxisMinimum() {
		return axisMinimum;
	}

	public float getAxisMaximum() {
		return axisMaximum;
	}

	public void setGranularity(float granularity) {
		this.granularity = granularity;
	}

	public float getGranularity() {
		return granularity;
	}

	/** The stand-in always spreads count labels evenly, as with force. */
	public void setLabelCount(int count, boolean force) {
		labelCount = count;
	}

	public int getLabelCount() {
		return labelCount;
	}

	public void setTextColor(int color) {
		textColor = color;
	}

	public int getTextColor() {
		return textColor;
	}
}
