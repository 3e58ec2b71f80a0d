package com.brarolor.stox.eventBus;

/**
 * Event holder carrying one deleted transaction id, stored as given.
 */
public class TransactionDeleteListener {

    private String transactionId;

    public TransactionDeleteListener(String transactionId) {
        this.transactionId = transactionId;
    }

    public String getTransactionId() {
        return transactionId;
    }
}
