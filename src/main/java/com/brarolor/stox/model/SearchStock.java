package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

public class SearchStock {
    @SerializedName("code")
    private String code;
    @SerializedName("name")
    private String name;
    /**
     * Kept as an int as sent, like Stock; 0 means closed.
     */
    @SerializedName("isMarketOpen")
    private int isMarketOpen;

    public String getCode() {
        return code;
    }

    public String getName() {
        return name;
    }

    public int getIsMarketOpen() {
        return isMarketOpen;
    }
}
