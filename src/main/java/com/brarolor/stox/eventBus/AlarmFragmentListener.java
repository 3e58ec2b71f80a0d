package com.brarolor.stox.eventBus;

/**
 * Event holder with a single flag that makes the alarm list open and reload.
 */
public class AlarmFragmentListener {

    private boolean isOpen;

    public AlarmFragmentListener(boolean isOpen) {
        this.isOpen = isOpen;
    }

    public boolean isOpen() {
        return isOpen;
    }
}
