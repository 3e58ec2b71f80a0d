/*
 * Change since yesterday as Gson reads it: the difference as an amount and as a percentage. A
 * field missing from the reply reads as 0.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

public class YesterdayPnlData {
    @SerializedName("differenceAmount")
    private double differenceAmount;
    @SerializedName("differencePercentage")
    private double differencePercentage;

    public double getDifferenceAmount() {
        return differenceAmount;
    }

    public double getDifferencePercentage() {
        return differencePercentage;
    }
}
