package com.brarolor.stox.eventBus;

/**
 * Event holder with a single flag that makes the dashboard open and reload.
 */
public class DashBoardFragmentListener {

    private boolean isOpen;

    public DashBoardFragmentListener(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public boolean isOpen() {
        return isOpen;
    }
}
