/*
 * Value holder for one stock code string, stored as given at construction and read or replaced
 * through its getter and setter.
 */
package com.brarolor.stox.eventBus;

public class WatchListDeleteListener {

    private String deletedStockCode;

    public WatchListDeleteListener(String deletedStockCode) {
        this.deletedStockCode = deletedStockCode;
    }

    public String getDeletedStockCode() {
        return deletedStockCode;
    }

    public void setDeletedStockCode(String deletedStockCode) {
        this.deletedStockCode = deletedStockCode;
    }
}
