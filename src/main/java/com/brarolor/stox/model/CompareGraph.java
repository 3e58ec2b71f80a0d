/*
 * Gson holder for one labelled series of dated points, read-only after parsing since it has only
 * getters.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class CompareGraph {
    @SerializedName("label")
    private String label;
    @SerializedName("graphData")
    private List<GraphData> graphData;

    public String getLabel() {
        return label;
    }

    public List<GraphData> getGraphData() {
        return graphData;
    }
}
