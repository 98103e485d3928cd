// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.XAxis (v3.0 API; the library is on
// JitPack only): the bottom axis of the plain charts.LineChart stand-in.
package com.github.mikephil.charting.components;

public class XAxis extends AxisBase {
}
