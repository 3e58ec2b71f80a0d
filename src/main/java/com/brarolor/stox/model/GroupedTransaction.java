/*
 * Gson holder pairing one date with a list of transactions; both fields are read-only after
 * parsing.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

import java.util.Date;
import java.util.List;

/**
 * The transactions executed on one day.
 */
public class GroupedTransaction {
    @SerializedName("dateExecuted")
    private Date dateExecuted;
    /**
     * Null when the key is absent, so code walking every group must guard against it.
     */
    @SerializedName("transactionList")
    private List<Transaction> transactionList;

    public Date getDateExecuted() {
        return dateExecuted;
    }

    public List<Transaction> getTransactionList() {
        return transactionList;
    }
}
