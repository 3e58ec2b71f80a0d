/*
 * Value holder for one refresh flag, set at construction and read or replaced through its
 * accessors.
 */
package com.brarolor.stox.eventBus;

public class AnalyticsFragmentListener {

    private boolean isRefresh;

    public AnalyticsFragmentListener(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    public void setRefresh(boolean refresh) {
        isRefresh = refresh;
    }
}
