/*
 * Holds one alarm record read from JSON by Gson, adding alarm fields to the fields inherited from
 * Stock; the @SerializedName keys, not the Java field names, must match the payload.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class Alarm extends Stock implements Serializable {
    /**
     * The JSON key is all lower case, "alarmid", so it differs from the field name; changing its
     * case would stop the id from being read.
     */
    @SerializedName("alarmid")
    private String alarmId;

    /**
     * Boxed Double, so it stays null when the key is missing, unlike the primitive fields below,
     * which fall back to 0 or false.
     */
    @SerializedName("alarmValue")
    private Double alarmValue;

    @SerializedName("type")
    private String type;

    @SerializedName("isLeftCurrency")
    private boolean isLeftCurrency;

    /**
     * The repeat and active flags are stored as ints, not booleans, so the payload must send
     * numbers here; a missing key reads as 0.
     */
    @SerializedName("isRepeat")
    private int isRepeat;

    @SerializedName("isActive")
    private int isActive;

    public String getAlarmId() {
        return alarmId;
    }

    public void setAlarmId(String alarmId) {
        this.alarmId = alarmId;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public int getIsRepeat() {
        return isRepeat;
    }

    public void setIsRepeat(int isRepeat) {
        this.isRepeat = isRepeat;
    }

    public int getIsActive() {
        return isActive;
    }

    public void setIsActive(int isActive) {
        this.isActive = isActive;
    }

    public Double getAlarmValue() {
        return alarmValue;
    }

    public void setAlarmValue(Double alarmValue) {
        this.alarmValue = alarmValue;
    }

    public boolean isLeftCurrency() {
        return isLeftCurrency;
    }

    public void setLeftCurrency(boolean leftCurrency) {
        isLeftCurrency = leftCurrency;
    }
}
