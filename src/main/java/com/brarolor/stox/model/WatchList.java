/*
 * Holds the watchlist screen response: market indexes, the watched stocks, currency data and index
 * chart data, each parsed by Gson from its own key.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * This model class is get watchlist from api response.
 */
public class WatchList {
    @SerializedName("indexData")
    private MarketIndexList marketIndexes;
    /**
     * Uses the same Stock type and "watchlistData" key as WatchListWidgetData, so both parse
     * watched stocks alike.
     */
    @SerializedName("watchlistData")
    private List<Stock> watchlistData;
    @SerializedName("currencyData")
    private Currency currency;
    /**
     * Here "graphData" maps to IndexesGraphData, while in StockDetail the same key maps to a list
     * of GraphData; each class sets its own mapping.
     */
    @SerializedName("graphData")
    private IndexesGraphData indexesGraphData;


    public List<Stock> getWatchlistData() {
        return watchlistData;
    }

    public void setWatchlistData(List<Stock> watchlistData) {
        this.watchlistData = watchlistData;
    }

    public Currency getCurrency() {
        return currency;
    }

    public void setCurrency(Currency currency) {
        this.currency = currency;
    }

    public MarketIndexList getMarketIndexes() {
        return marketIndexes;
    }

    public void setMarketIndexes(MarketIndexList marketIndexes) {
        this.marketIndexes = marketIndexes;
    }

    public IndexesGraphData getIndexesGraphData() {
        return indexesGraphData;
    }

    public void setIndexesGraphData(IndexesGraphData indexesGraphData) {
        this.indexesGraphData = indexesGraphData;
    }
}
