// Stand-in for MPAndroidChart's com.github.mikephil.charting.data.LineData (v3.0 API; the library is on
// JitPack only): the lines of a chart.
package com.github.mikephil.charting.data;

import java.util.ArrayList;
import java.util.List;

public class LineData {

	private final List<LineDataSet> dataSets = new ArrayList<>();

	public void addDataSet(LineDataSet set) {
		dataSets.add(set);
	}

	public List<LineDataSet> getDataSets() {
		return dataSets;
	}

	public void clearValues() {
		dataSets.clear();
	}
}
