/*
 * Plain holder built in code for one chart line; its fields are set only by the constructors and
 * read through getters, with no setters.
 */
package com.brarolor.stox.model;

import com.github.mikephil.charting.data.Entry;

import java.util.ArrayList;

/**
 * One line of a chart, built in code: its points, the x labels, a "#RRGGBB" colour and the label.
 */
public class ChartDataDto {
    private ArrayList<Entry> values;
    private ArrayList<String> chartLabels;
    private String hexChartColor;
    private String label;

    public ChartDataDto(ArrayList<Entry> values, String hexChartColor, String label) {
        // Passes a new empty label list, so a line built this way never returns null from
        // getChartLabels.
        this(values, new ArrayList<String>(), hexChartColor, label);
    }

    public ChartDataDto(ArrayList<Entry> values, ArrayList<String> chartLabels, String hexChartColor, String label) {
        // The lists are stored as given, not copied, so a caller that changes them later changes
        // this line too.
        this.values = values;
        this.chartLabels = chartLabels;
        this.hexChartColor = hexChartColor;
        this.label = label;
    }

    public ArrayList<Entry> getValues() {
        return values;
    }

    public ArrayList<String> getChartLabels() {
        return chartLabels;
    }

    public String getHexChartColor() {
        return hexChartColor;
    }

    public String getLabel() {
        return label;
    }
}
