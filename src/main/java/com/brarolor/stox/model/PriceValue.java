package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

public class PriceValue {
    /**
     * A boxed Double, so an absent price stays null.
     */
    @SerializedName("price")
    private Double price;

    public Double getPrice() {
        return price;
    }
}
