/*
 * Gson holder for one title string, read-only after parsing.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

public class MovingData {
    @SerializedName("title")
    private String title;

    public String getTitle() {
        return title;
    }
}
