/*
 * Value holder wrapping one TransactionHistoryFilterParams reference, stored as given by the
 * constructor or setter and returned unchanged by the getter.
 */
package com.brarolor.stox.eventBus;

import com.brarolor.stox.model.TransactionHistoryFilterParams;

public class TransactionHistoryFilterListener {
    private TransactionHistoryFilterParams params;

    public TransactionHistoryFilterListener(TransactionHistoryFilterParams params) {
        this.params = params;
    }

    public TransactionHistoryFilterParams getParams() {
        return params;
    }

    public void setParams(TransactionHistoryFilterParams params) {
        this.params = params;
    }
}
