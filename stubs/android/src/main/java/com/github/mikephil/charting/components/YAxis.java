// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.YAxis (v3.0 API; the library is on
// JitPack only): the left axis of the plain charts.LineChart stand-in.
package com.github.mikephil.charting.components;

public class YAxis extends AxisBase {
}
