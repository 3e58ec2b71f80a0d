/*
 * Value holder for one purchased flag, set at construction and read or replaced through its getter
 * and setter.
 */
package com.brarolor.stox.eventBus;

public class PurchaseListener {

    private boolean isPurchased;

    public PurchaseListener(boolean isPurchased) {
        this.isPurchased = isPurchased;
    }

    public boolean isPurchased() {
        return isPurchased;
    }

    public void setPurchased(boolean purchased) {
        isPurchased = purchased;
    }
}
