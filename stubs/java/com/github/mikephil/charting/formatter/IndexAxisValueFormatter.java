// Stand-in for MPAndroidChart's IndexAxisValueFormatter: the label at index round(x), or "".
package com.github.mikephil.charting.formatter;

import java.util.Collection;

public class IndexAxisValueFormatter extends ValueFormatter {
    private final String[] labels;

    public IndexAxisValueFormatter(Collection<String> labels) {
        this.labels = labels.toArray(new String[0]);
    }

    @Override
    public String getFormattedValue(float value) {
        // This stub gives the label at round(value), so 1.6 gives label 2, unlike MPAndroidChart,
        // which gives "" when round(value) differs from (int) value.
        int index = Math.round(value);
        return index >= 0 && index < labels.length ? labels[index] : "";
    }
}
