// Stand-in for MPAndroidChart's com.github.mikephil.charting.formatter.IAxisValueFormatter (v3.0 API;
// the library is on JitPack only): the label text of an axis value.
package com.github.mikephil.charting.formatter;

import com.github.mikephil.charting.components.AxisBase;

public interface IAxisValueFormatter {

	String getFormattedValue(float value, AxisBase axis);
}
