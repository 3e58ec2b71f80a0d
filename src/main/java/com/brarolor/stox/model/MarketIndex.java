/*
 * Gson holder for one index reading: a code, its value, and its change as an amount and as a
 * percentage.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

public class MarketIndex {
    @SerializedName("code")
    private String code;
    @SerializedName("value")
    private double value;
    @SerializedName("diffValue")
    private double diffValue;
    /**
     * Both diff fields are taken as sent; nothing here derives one from the other or from value.
     */
    @SerializedName("diffPercentage")
    private double diffPercentage;

    public String getCode() {
        return code;
    }

    public double getValue() {
        return value;
    }

    public double getDiffValue() {
        return diffValue;
    }

    public double getDiffPercentage() {
        return diffPercentage;
    }
}
