/*
 * Holds the core Stock under the "information" key together with two StockAttribute lists,
 * "detailAttributes" and "rightDetailAttributes", which Gson fills separately; StockDetail reaches
 * this object through its "detailData" key.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class StockInformation {

    /**
     * The field name differs from its key "information"; renaming the field is harmless, but
     * changing the key leaves it null.
     */
    @SerializedName("information")
    private Stock stock;
    @SerializedName("detailAttributes")
    private List<StockAttribute> detailAttributes;
    @SerializedName("rightDetailAttributes")
    private List<StockAttribute> rightDetailAttributes;


    public Stock getStock() {
        return stock;
    }

    public void setStock(Stock stock) {
        this.stock = stock;
    }

    public List<StockAttribute> getDetailAttributes() {
        return detailAttributes;
    }

    public void setDetailAttributes(List<StockAttribute> detailAttributes) {
        this.detailAttributes = detailAttributes;
    }

    public List<StockAttribute> getRightDetailAttributes() {
        return rightDetailAttributes;
    }

    public void setRightDetailAttributes(List<StockAttribute> rightDetailAttributes) {
        this.rightDetailAttributes = rightDetailAttributes;
    }
}
