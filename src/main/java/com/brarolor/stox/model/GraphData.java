package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Date;

/**
 * Serializable because PortfolioItem, a Serializable Stock, holds a list of these.
 */
public class GraphData implements Serializable {
    @SerializedName("date")
    private Date date;
    @SerializedName("value")
    private double value;

    public Date getDate() {
        return date;
    }

    public double getValue() {
        return value;
    }
}
