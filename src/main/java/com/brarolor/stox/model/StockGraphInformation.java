/*
 * Graph reply for one stock: its code and its GraphData points, as Gson reads them. The list stays
 * null when its key is absent.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StockGraphInformation {
    @SerializedName("code")
    private String code;
    @SerializedName("graphDataList")
    private List<GraphData> graphDataList;

    public String getCode() {
        return code;
    }

    public List<GraphData> getGraphDataList() {
        return graphDataList;
    }
}
