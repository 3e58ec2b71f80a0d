// Stand-in for SmartRefreshLayout's RefreshLayout: the layout handed to the refresh listener.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout finishRefresh(int delayed);
}
