/*
 * Portfolio totals read by Gson: amount owned, current value and profit. The fields are primitive
 * doubles, so a key missing from the reply reads as 0.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

public class TotalOwnedData {
    @SerializedName("totalOwned")
    private double totalOwned;
    @SerializedName("totalValue")
    private double totalValue;
    @SerializedName("totalProfit")
    private double totalProfit;

    public double getTotalOwned() {
        return totalOwned;
    }

    public double getTotalValue() {
        return totalValue;
    }

    public double getTotalProfit() {
        return totalProfit;
    }
}
