// Stand-in for MPAndroidChart's PieData: the one data set of a PieChart.
package com.github.mikephil.charting.data;

import java.util.Collections;

public class PieData extends ChartData<PieDataSet> {
    public PieData(PieDataSet dataSet) {
        super(Collections.singletonList(dataSet));
    }

    public void setDrawValues(boolean enabled) {
        getDataSets().get(0).setDrawValues(enabled);
    }

    public float getYValueSum() {
        float sum = 0f;
        for (PieEntry e : getDataSets().get(0).getEntries()) sum += e.getY();
        return sum;
    }
}
