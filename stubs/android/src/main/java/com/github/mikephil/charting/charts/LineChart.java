// Stand-in for MPAndroidChart's com.github.mikephil.charting.charts.LineChart (v3.0 API; the library is on
// JitPack only): a plain line chart. It draws the left axis labels and grid, the bottom labels from the x
// axis formatter, each line through its points and each point's icon on it; with no points, the no-data text.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

public class LineChart extends View {

	private final XAxis xAxis = new XAxis();
	private final YAxis axisLeft = new YAxis();
	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private LineData data;
	private String noDataText = "No chart data available.";

	public LineChart(Context context) {
		super(context);
	}

	public LineChart(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public XAxis getXAxis() {
		return xAxis;
	}

	public YAxis getAxisLeft() {
		return axisLeft;
	}

	public LineData getLineData() {
		return data;
	}

	public void setData(LineData data) {
		this.data = data;
		invalidate();
	}

	public void setNoDataText(String text) {
		noDataText = text;
	}

	@Override
	protected void onDraw(Canvas canvas) {
		float dp = getResources().getDisplayMetrics().density;
		paint.setTextSize(11 * dp);
		paint.setStrokeWidth(1);
		List<Entry> all = new ArrayList<>();
		if (data != null) {
			for (LineDataSet set : data.getDataSets())
				all.addAll(set.getValues());
		}
		if (all.isEmpty()) {
			paint.setColor(Color.rgb(247, 189, 51));
			paint.setTextAlign(Paint.Align.CENTER);
			canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
			return;
		}
		// the axes' own range, else the data's
		float xMin = Float.MAX_VALUE, xMax = -Float.MAX_VALUE, yMin = Float.MAX_VALUE, yMax = -Float.MAX_VALUE;
		for (Entry e : all) {
			xMin = Math.min(xMin, e.getX());
			xMax = Math.max(xMax, e.getX());
			yMin = Math.min(yMin, e.getY());
			yMax = Math.max(yMax, e.getY());
		}
		if (!Float.isNaN(xAxis.getAxisMinimum())) xMin = xAxis.getAxisMinimum();
		if (!Float.isNaN(xAxis.getAxisMaximum())) xMax = xAxis.getAxisMaximum();
		if (!Float.isNaN(axisLeft.getAxisMinimum())) yMin = axisLeft.getAxisMinimum();
		if (!Float.isNaN(axisLeft.getAxisMaximum())) yMax = axisLeft.getAxisMaximum();
		if (yMax <= yMin) {
			yMin -= 1;
			yMax += 1;
		}
		float left = 40 * dp, right = getWidth() - 40 * dp, top = 12 * dp, bottom = getHeight() - 24 * dp;

		// left axis: labelCount values spread evenly, each with a grid line
		int n = Math.max(axisLeft.getLabelCount(), 2);
		paint.setTextAlign(Paint.Align.RIGHT);
		for (int i = 0; i < n; i++) {
			float v = yMin + (yMax - yMin) * i / (n - 1);
			float y = bottom - (bottom - top) * i / (n - 1);
			paint.setColor(Color.argb(60, 255, 255, 255));
			canvas.drawLine(left, y, right, y, paint);
			String label = label(axisLeft, v);
			if (label != null) {
				paint.setColor(axisLeft.getTextColor());
				canvas.drawText(label, left - 4 * dp, y + 4 * dp, paint);
			}
		}

		// bottom axis: at most labelCount labels, on multiples of the granularity
		float granularity = xAxis.getGranularity() > 0 ? xAxis.getGranularity() : 1f;
		float step = (xMax - xMin) / Math.max(xAxis.getLabelCount() - 1, 1);
		step = Math.max(granularity, (float) Math.ceil(step / granularity) * granularity);
		paint.setTextAlign(Paint.Align.CENTER);
		paint.setColor(xAxis.getTextColor());
		for (float v = (float) Math.ceil(xMin / granularity) * granularity; v <= xMax + 1e-3f; v += step) {
			String label = label(xAxis, v);
			if (label != null)
				canvas.drawText(label, px(v, xMin, xMax, left, right), bottom + 16 * dp, paint);
		}

		// the lines, then the point icons on them
		for (LineDataSet set : data.getDataSets()) {
			paint.setColor(set.getColor());
			paint.setStrokeWidth(set.getLineWidth() * dp);
			List<Entry> values = set.getValues();
			for (int i = 1; i < values.size(); i++) {
				Entry a = values.get(i - 1), b = values.get(i);
				canvas.drawLine(px(a.getX(), xMin, xMax, left, right), py(a.getY(), yMin, yMax, top, bottom),
						px(b.getX(), xMin, xMax, left, right), py(b.getY(), yMin, yMax, top, bottom), paint);
			}
		}
		int half = (int) (6 * dp);
		for (Entry e : all) {
			Drawable icon = e.getIcon();
			if (icon == null) continue;
			int cx = (int) px(e.getX(), xMin, xMax, left, right), cy = (int) py(e.getY(), yMin, yMax, top, bottom);
			icon.setBounds(cx - half, cy - half, cx + half, cy + half);
			icon.draw(canvas);
		}
	}

	/** A single x value sits in the middle. */
	private static float px(float x, float min, float max, float left, float right) {
		if (max <= min) return (left + right) / 2;
		return left + (right - left) * (x - min) / (max - min);
	}

	private static float py(float y, float min, float max, float top, float bottom) {
		return bottom - (bottom - top) * (y - min) / (max - min);
	}

	/** The formatter's text, else the value (one decimal when it has a fraction). */
	private static String label(AxisBase axis, float v) {
		if (axis.getValueFormatter() != null)
			return axis.getValueFormatter().getFormattedValue(v, axis);
		return v == (int) v ? String.valueOf((int) v) : String.format("%.1f", v);
	}
}
