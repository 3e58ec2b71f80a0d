/*
 * Describes one stock as read from the API: its code and name, a value with its diffValue and
 * diffPercentage, and market, currency and display details. Gson fills each field from the key in
 * its @SerializedName, not from the field name, so a field can be renamed freely but the key must
 * match the payload. Being Serializable, a whole Stock can go through Java serialization, and
 * every field is a String or a primitive, which keeps that possible.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Stock implements Serializable {
    @SerializedName("code")
    private String code;
    @SerializedName("name")
    private String name;
    /**
     * A missing numeric key leaves these doubles at 0.0, which reads the same as a real zero, so
     * the parsed object alone cannot tell the two apart.
     */
    @SerializedName("value")
    private double value;
    @SerializedName("diffValue")
    private double diffValue;
    @SerializedName("diffPercentage")
    private double diffPercentage;
    @SerializedName("volumeName")
    private String volumeName;
    @SerializedName("currencySymbol")
    private String currencySymbol;
    /**
     * Stored as an int, as the payload sends it, rather than as a boolean; a JSON true or false
     * under this key makes Gson throw while parsing.
     */
    @SerializedName("isMarketOpen")
    private int isMarketOpen;
    @SerializedName("currency")
    private String currency;
    @SerializedName("stockType")
    private String stockType;
    @SerializedName("stockImageUrl")
    private String stockImageUrl;
    @SerializedName("marketName")
    private String marketName;
    @SerializedName("countryCode")
    private String countryCode;


    /**
     * getter and setter methods
     */

    public String getStockType() {
        return stockType;
    }

    /**
     * Setters store the value as given with no checks, so nulls and negative numbers pass through
     * unchanged.
     */
    public void setStockType(String stockType) {
        this.stockType = stockType;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getValue() {
        return value;
    }

    public void setValue(double value) {
        this.value = value;
    }

    public double getDiffValue() {
        return diffValue;
    }

    public void setDiffValue(double diffValue) {
        this.diffValue = diffValue;
    }

    public double getDiffPercentage() {
        return diffPercentage;
    }

    public void setDiffPercentage(double diffPercentage) {
        this.diffPercentage = diffPercentage;
    }

    public String getVolumeName() {
        return volumeName;
    }

    public void setVolumeName(String volumeName) {
        this.volumeName = volumeName;
    }

    public int getIsMarketOpen() {
        return isMarketOpen;
    }

    public void setIsMarketOpen(int isMarketOpen) {
        this.isMarketOpen = isMarketOpen;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public String getStockImageUrl() {
        return stockImageUrl;
    }

    public void setStockImageUrl(String stockImageUrl) {
        this.stockImageUrl = stockImageUrl;
    }

    public String getMarketName() {
        return marketName;
    }

    public void setMarketName(String marketName) {
        this.marketName = marketName;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }
}
