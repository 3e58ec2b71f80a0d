/*
 * Holds the search screen's two stock lists, which Gson fills from the "topItemData" and
 * "latestItemData" keys; a list stays null when its key is absent from the JSON.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * This class is a model class of Search screen response.
 */
public class SearchScreen {
    @SerializedName("topItemData")
    private List<SearchStock> topItemList;
    @SerializedName("latestItemData")
    private List<SearchStock> latestItemList;

    /**
     * Returns the stored list itself, not a copy, so edits made by the caller change this model.
     */
    public List<SearchStock> getTopItemList() {
        return topItemList;
    }

    public void setTopItemList(List<SearchStock> topItemList) {
        this.topItemList = topItemList;
    }

    public List<SearchStock> getLatestItemList() {
        return latestItemList;
    }

    public void setLatestItemList(List<SearchStock> latestItemList) {
        this.latestItemList = latestItemList;
    }
}
