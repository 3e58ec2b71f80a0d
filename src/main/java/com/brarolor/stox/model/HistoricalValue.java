/*
 * Gson holder pairing a code with one number; both have only getters, and a missing value reads 0.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

public class HistoricalValue {
    @SerializedName("code")
    private String code;
    @SerializedName("value")
    private double value;

    public String getCode() {
        return code;
    }

    public double getValue() {
        return value;
    }
}
