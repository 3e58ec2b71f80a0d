/*
 * Gson holder for one name with a float count; a missing count key leaves 0 and a missing name
 * leaves null.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

public class ChartData {
    @SerializedName("name")
    private String name;
    @SerializedName("count")
    private float count;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public float getCount() {
        return count;
    }

    public void setCount(float count) {
        this.count = count;
    }
}
