/*
 * Gson holder for one numeric point; a missing value key parses to 0.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

public class FundCompareGraphData {
    @SerializedName("value")
    private double value;

    public double getValue() {
        return value;
    }
}
