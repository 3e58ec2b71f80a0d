/*
 * Transaction history reply that carries both the flat list of transactions and the grouped list.
 * Gson leaves either list null when its key is absent.
 */
package com.brarolor.stox.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

public class TransactionHistory {
    @SerializedName("allTransactions")
    private List<Transaction> allTransactions;
    @SerializedName("groupedTransactions")
    private List<GroupedTransaction> groupedTransactions;

    public List<Transaction> getAllTransactions() {
        return allTransactions;
    }

    public List<GroupedTransaction> getGroupedTransactions() {
        return groupedTransactions;
    }
}
