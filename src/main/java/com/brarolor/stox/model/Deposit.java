/*
 * Request body built in code through setters only; Gson sends the four fields under the keys
 * shown, and there are no getters to read them back.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

/**
 * Request body of a cash deposit or withdrawal; type is "deposit" or "withdraw".
 */
public class Deposit {
    @SerializedName("code")
    private String code;
    @SerializedName("type")
    private String type;
    @SerializedName("price")
    private double price;
    /**
     * A null date is left out of the body under Gson's default settings.
     */
    @SerializedName("dateExecuted")
    private Date dateExecuted;

    public void setCode(String code) {
        this.code = code;
    }

    public void setType(String type) {
        this.type = type;
    }

    /**
     * An unset price goes out as 0, not missing, since the field is a primitive double.
     */
    public void setPrice(double price) {
        this.price = price;
    }

    public void setDateExecuted(Date dateExecuted) {
        this.dateExecuted = dateExecuted;
    }
}
