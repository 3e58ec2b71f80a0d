package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * This model class is get watchlist stock list from api response.
 */
public class WatchListWidgetData {
    /**
     * Uses the same watchlistData key as WatchList but reads only the stock list.
     */
    @SerializedName("watchlistData")
    private List<Stock> watchlistData;

    public List<Stock> getWatchlistData() {
        return watchlistData;
    }

    public void setWatchlistData(List<Stock> watchlistData) {
        this.watchlistData = watchlistData;
    }
}
