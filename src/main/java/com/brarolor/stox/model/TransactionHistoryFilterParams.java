/*
 * Mutable holder for the transaction history filter: a date range, a price range and a transaction
 * type, each set on its own.
 */
package com.brarolor.stox.model;

import java.util.Date;

/**
 * Filter of the transaction history, passed on the event bus only. A null field does not filter.
 */
public class TransactionHistoryFilterParams {
    /**
     * Either end of a range may be set alone, which leaves that range open on the other side.
     */
    private Date fromDate;
    private Date toDate;
    /**
     * Boxed Doubles, so an unset price bound stays null rather than 0.
     */
    private Double fromPrice;
    private Double toPrice;
    private String type;

    public Date getFromDate() {
        return fromDate;
    }

    public void setFromDate(Date fromDate) {
        this.fromDate = fromDate;
    }

    public Date getToDate() {
        return toDate;
    }

    public void setToDate(Date toDate) {
        this.toDate = toDate;
    }

    public Double getFromPrice() {
        return fromPrice;
    }

    public void setFromPrice(Double fromPrice) {
        this.fromPrice = fromPrice;
    }

    public Double getToPrice() {
        return toPrice;
    }

    public void setToPrice(Double toPrice) {
        this.toPrice = toPrice;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
