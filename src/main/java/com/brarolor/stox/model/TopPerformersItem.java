/*
 * Holds one top performer entry: a code, a total value and an image URL, each read by Gson from
 * the JSON key in its annotation.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

/**
 * This model class is use for get data of Top performers.
 */
public class TopPerformersItem {
    @SerializedName("code")
    private String code;
    /**
     * A missing "totalValue" key leaves 0.0 rather than an absent marker, since the field is a
     * primitive double.
     */
    @SerializedName("totalValue")
    private double totalValue;
    @SerializedName("stockImageUrl")
    private String stockImageUrl;

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getStockImageUrl() {
        return stockImageUrl;
    }

    public void setStockImageUrl(String stockImageUrl) {
        this.stockImageUrl = stockImageUrl;
    }

    public double getTotalValue() {
        return totalValue;
    }

    public void setTotalValue(double totalValue) {
        this.totalValue = totalValue;
    }
}
