/*
 * Gson maps a reply holding a list of dated points and an extra information block into this
 * holder; the setters let code replace either part after parsing.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class AnalyticsGraphByPeriod {
    /**
     * Gson leaves this null when the key is absent, so readers must expect null as well as an
     * empty list.
     */
    @SerializedName("graphDataList")
    private List<GraphData> graphDataList;
    /**
     * Same key as in Analytics, so both analytics replies share one shape.
     */
    @SerializedName("additionalGraphInformation")
    private AnalyticsGraphInformation minMaxInformation;

    public List<GraphData> getGraphDataList() {
        return graphDataList;
    }

    public void setGraphDataList(List<GraphData> graphDataList) {
        this.graphDataList = graphDataList;
    }

    public AnalyticsGraphInformation getMinMaxInformation() {
        return minMaxInformation;
    }

    public void setMinMaxInformation(AnalyticsGraphInformation minMaxInformation) {
        this.minMaxInformation = minMaxInformation;
    }
}
