/*
 * One named attribute of a stock, read from JSON by Gson. It holds either a number in decimalValue
 * or text in stringValue, and the flags below say how to show it.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

public class StockAttribute {
    @SerializedName("name")
    private String name;
    @SerializedName("decimalValue")
    private double decimalValue;
    @SerializedName("stringValue")
    private String stringValue;
    /**
     * Picks which value applies: decimalValue when true, stringValue otherwise. setDecimal can
     * change this after parsing.
     */
    @SerializedName("isDecimal")
    private boolean isDecimal;
    /**
     * Marks a decimal value to be shown as a percentage. The getter returns the value as sent,
     * unscaled.
     */
    @SerializedName("isPercentage")
    private boolean isPercentage;
    @SerializedName("isMarketAttribute")
    private boolean isMarketAttribute;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public double getDecimalValue() {
        return decimalValue;
    }

    public void setDecimalValue(double decimalValue) {
        this.decimalValue = decimalValue;
    }

    public String getStringValue() {
        return stringValue;
    }

    public boolean isDecimal() {
        return isDecimal;
    }

    public void setDecimal(boolean decimal) {
        isDecimal = decimal;
    }

    public boolean isPercentage() {
        return isPercentage;
    }

    public boolean isMarketAttribute() {
        return isMarketAttribute;
    }
}
