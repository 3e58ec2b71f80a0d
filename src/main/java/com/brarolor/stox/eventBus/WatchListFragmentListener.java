package com.brarolor.stox.eventBus;

/**
 * Event holder with a single flag that makes the watch list open and reload.
 */
public class WatchListFragmentListener {

    private boolean isOpen;

    public WatchListFragmentListener(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public boolean isOpen() {
        return isOpen;
    }
}
