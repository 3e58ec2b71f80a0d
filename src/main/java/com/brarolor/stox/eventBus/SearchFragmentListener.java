package com.brarolor.stox.eventBus;

/**
 * Event holder with a single flag that makes the search tab reload.
 */
public class SearchFragmentListener {

    private boolean isOpen;

    public SearchFragmentListener(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public boolean isOpen() {
        return isOpen;
    }
}
