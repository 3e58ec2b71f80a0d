/*
 * Records one transaction as returned inside StockDetail's "transactionData" list: code, type,
 * price, share count, date, commission settings, a deduct flag and a note. Gson fills fields from
 * the keys in @SerializedName, and several keys differ from their field names, so the key, not the
 * field, must match the payload. No method computes anything; each getter returns the stored value
 * and each setter stores its argument unchecked.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class Transaction {
    /**
     * The key is all lower case "transactionid" while the field is camel case; Gson matches keys
     * case-sensitively, so the lower case spelling must stay.
     */
    @SerializedName("transactionid")
    private String transactionId;
    @SerializedName("code")
    private String code;
    @SerializedName("type")
    private String type;
    @SerializedName("price")
    private double price;
    @SerializedName("currency")
    private String currency;
    @SerializedName("numberOfShares")
    private double numberOfShares;
    /**
     * Gson turns the JSON value into a Date using the date format set on the Gson instance that
     * reads it, or Gson's default format otherwise; a value it cannot parse makes parsing fail.
     */
    @SerializedName("dateExecuted")
    private Date dateExecuted;
    @SerializedName("percentage")
    private double percentage;
    /**
     * The key "isDetuct" is read into the field isDeduct as an int; the accessors follow the field
     * name, not the key.
     */
    @SerializedName("isDetuct")
    private int isDeduct;
    @SerializedName("note")
    private String note;
    @SerializedName("currencySymbol")
    private String currencySymbol;
    @SerializedName("stockType")
    private String stockType;
    /**
     * commissionType and commissionAmount both fall back to 0 when their keys are missing.
     */
    @SerializedName("commissionType")
    private int commissionType;
    @SerializedName("commissionAmount")
    private double commissionAmount;
    @SerializedName("isDetuctFromBaseCurrency")
    private double isDetuctFromBaseCurrency;


    public String getStockType() {
        return stockType;
    }

    public void setStockType(String stockType) {
        this.stockType = stockType;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public double getPrice() {
        return price;
    }

    public void setPrice(double price) {
        this.price = price;
    }

    public String getCurrency() {
        return currency;
    }

    public void setCurrency(String currency) {
        this.currency = currency;
    }

    public double getNumberOfShares() {
        return numberOfShares;
    }

    public void setNumberOfShares(double numberOfShares) {
        this.numberOfShares = numberOfShares;
    }

    public Date getDateExecuted() {
        return dateExecuted;
    }

    public void setDateExecuted(Date dateExecuted) {
        this.dateExecuted = dateExecuted;
    }

    public double getPercentage() {
        return percentage;
    }

    public void setPercentage(double percentage) {
        this.percentage = percentage;
    }

    public int getIsDeduct() {
        return isDeduct;
    }

    public void setIsDeduct(int isDeduct) {
        this.isDeduct = isDeduct;
    }

    public String getNote() {
        return note;
    }

    public void setNote(String note) {
        this.note = note;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public void setCurrencySymbol(String currencySymbol) {
        this.currencySymbol = currencySymbol;
    }

    public String getTransactionId() {
        return transactionId;
    }

    public void setTransactionId(String transactionId) {
        this.transactionId = transactionId;
    }

    public int getCommissionType() {
        return commissionType;
    }

    public void setCommissionType(int commissionType) {
        this.commissionType = commissionType;
    }

    public double getCommissionAmount() {
        return commissionAmount;
    }

    public void setCommissionAmount(double commissionAmount) {
        this.commissionAmount = commissionAmount;
    }

    public double getIsDetuctFromBaseCurrency() {
        return isDetuctFromBaseCurrency;
    }

    public void setIsDetuctFromBaseCurrency(double isDetuctFromBaseCurrency) {
        this.isDetuctFromBaseCurrency = isDetuctFromBaseCurrency;
    }
}
