package com.renbenix.wdmj.common;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.IAxisValueFormatter;
import com.yyzzt.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 体征页（HealthSignPager）折线图的样式和数据：白色的线和文字，每个点按高低画不同的图标。
 */
public class MpLineChartUtil {

    public void initGeneral(LineChart chart) {
        chart.setNoDataText("暂无数据");
    }

    /**
     * 点的 x 值是它在 labels 里的下标；刻度间隔 1，最多标 4 个。
     */
    public void initXAxis(XAxis xAxis, List<String> labels) {
        xAxis.setTextColor(Color.WHITE);
        xAxis.setGranularity(1f);
        xAxis.setLabelCount(Math.min(labels.size(), 4), false);
    }

    public static void setValueFormatter(XAxis xAxis, IAxisValueFormatter formatter) {
        xAxis.setValueFormatter(formatter);
    }

    /**
     * 从 min 到 max，每 step 一个刻度。
     */
    public void initYAxis(YAxis yAxis, int min, int max, Float step) {
        yAxis.setTextColor(Color.WHITE);
        yAxis.setAxisMinimum(min);
        yAxis.setAxisMaximum(max);
        yAxis.setLabelCount(Math.round((max - min) / step) + 1, true);
    }

    /**
     * 点的图标：低于 low 偏低，高于 high 偏高，其余正常。
     */
    public Drawable getDrawable(Context context, float value, double low, double high) {
        int id = value < low ? R.drawable.ic_chart_low : value > high ? R.drawable.ic_chart_high : R.drawable.ic_chart_normol;
        return context.getResources().getDrawable(id);
    }

    /**
     * 用这一条线替换图上的数据；lineWidth 以 dp 计。
     */
    public void setData(LineChart chart, String label, int color, ArrayList<Entry> values, int lineWidth) {
        LineData data = new LineData();
        data.addDataSet(dataSet(label, color, values, lineWidth));
        chart.setData(data);
    }

    /**
     * 在图上再加一条线（图上还没有数据时同 setData）。
     */
    public void addData(LineChart chart, String label, int color, ArrayList<Entry> values, int lineWidth) {
        if (chart.getLineData() == null) {
            setData(chart, label, color, values, lineWidth);
        } else {
            chart.getLineData().addDataSet(dataSet(label, color, values, lineWidth));
        }
    }

    private LineDataSet dataSet(String label, int color, ArrayList<Entry> values, int lineWidth) {
        LineDataSet set = new LineDataSet(values, label);
        set.setColor(color);
        set.setLineWidth(lineWidth);
        return set;
    }
}
