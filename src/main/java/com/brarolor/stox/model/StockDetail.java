/*
 * Gathers the whole stock detail response in one object: the main StockInformation, chart points,
 * news, transactions, tags, similar stocks, extra metric attributes, owned totals, a rating, a
 * watchlist flag and moving-reason data. Gson maps each JSON key named in @SerializedName onto its
 * field. Keys absent from the payload leave lists and objects null, the boolean false and the
 * rating null. Getters hand back the stored references, so callers share the same lists and
 * objects.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StockDetail {
    @SerializedName("detailData")
    private StockInformation stockInformation;
    @SerializedName("graphData")
    private List<GraphData> graphDataList;
    @SerializedName("newsData")
    private List<News> newsList;
    @SerializedName("transactionData")
    private List<Transaction> transactionList;
    @SerializedName("tagsData")
    private List<String> tagsList;
    @SerializedName("similarStocksData")
    private List<Stock> similarStockList;
    @SerializedName("advancedMetrics")
    private List<StockAttribute> advancedMetrics;
    @SerializedName("totalOwnedData")
    private TotalOwnedData totalOwnedData;
    /**
     * Declared as the Double wrapper, unlike the primitive doubles elsewhere, so a missing or JSON
     * null rating stays null instead of becoming 0.0; unboxing it without a null check throws
     * NullPointerException.
     */
    @SerializedName("ratingsData")
    private Double ratingsData;
    /**
     * A missing key reads as false, the same as an explicit false.
     */
    @SerializedName("isExistWatchlist")
    private boolean isExistWatchlist;
    @SerializedName("movingReasonData")
    private MovingData movingReasonData;


    public StockInformation getStockInformation() {
        return stockInformation;
    }

    public void setStockInformation(StockInformation stockInformation) {
        this.stockInformation = stockInformation;
    }

    public List<News> getNewsList() {
        return newsList;
    }

    public void setNewsList(List<News> newsList) {
        this.newsList = newsList;
    }

    public List<Transaction> getTransactionList() {
        return transactionList;
    }

    public void setTransactionList(List<Transaction> transactionList) {
        this.transactionList = transactionList;
    }

    /**
     * Gson reads and writes the field directly, so these accessor names play no part in JSON
     * mapping; only the "isExistWatchlist" key does.
     */
    public boolean isExistWatchlist() {
        return isExistWatchlist;
    }

    public void setExistWatchlist(boolean existWatchlist) {
        isExistWatchlist = existWatchlist;
    }

    public List<GraphData> getGraphDataList() {
        return graphDataList;
    }

    public void setGraphDataList(List<GraphData> graphDataList) {
        this.graphDataList = graphDataList;
    }

    public List<Stock> getSimilarStockList() {
        return similarStockList;
    }

    public void setSimilarStockList(List<Stock> similarStockList) {
        this.similarStockList = similarStockList;
    }

    public List<String> getTagsList() {
        return tagsList;
    }

    public void setTagsList(List<String> tagsList) {
        this.tagsList = tagsList;
    }

    public List<StockAttribute> getAdvancedMetrics() {
        return advancedMetrics;
    }

    public void setAdvancedMetrics(List<StockAttribute> advancedMetrics) {
        this.advancedMetrics = advancedMetrics;
    }

    public TotalOwnedData getTotalOwnedData() {
        return totalOwnedData;
    }

    public void setTotalOwnedData(TotalOwnedData totalOwnedData) {
        this.totalOwnedData = totalOwnedData;
    }

    public Double getRatingsData() {
        return ratingsData;
    }

    public void setRatingsData(Double ratingsData) {
        this.ratingsData = ratingsData;
    }

    public MovingData getMovingReasonData() {
        return movingReasonData;
    }

    public void setMovingReasonData(MovingData movingReasonData) {
        this.movingReasonData = movingReasonData;
    }
}
