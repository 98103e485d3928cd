// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineDataSet (v3.0 API; the library is on
// JitPack only): one line, its points, colour and width.
package com.github.mikephil.charting.data;

import android.graphics.Color;

import java.util.List;

public class LineDataSet {

	private final List<Entry> values;
	private final String label;
	private int color = Color.rgb(140, 234, 255);
	private float lineWidth = 1f;

	public LineDataSet(List<Entry> values, String label) {
		this.values = values;
		this.label = label;
	}

	public List<Entry> getValues() {
		return values;
	}

	public String getLabel() {
		return label;
	}

	public void setColor(int color) {
		this.color = color;
	}

	public int getColor() {
		return color;
	}

	/** In dp. */
	public void setLineWidth(float width) {
		lineWidth = width;
	}

	public float getLineWidth() {
		return lineWidth;
	}
}
