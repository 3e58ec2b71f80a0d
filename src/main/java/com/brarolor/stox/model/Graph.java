package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class Graph {
    @SerializedName("graphDataList")
    private List<GraphData> graphDataList;
    /**
     * True when one series serves every period, so no period is fetched.
     */
    @SerializedName("isSameAllPeriod")
    private boolean isSameAllPeriod;

    public List<GraphData> getGraphDataList() {
        return graphDataList;
    }

    public boolean isSameAllPeriod() {
        return isSameAllPeriod;
    }
}
