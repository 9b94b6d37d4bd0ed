package com.scwang.smartrefresh.layout.api;

import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

/**
 * Stand-in for SmartRefreshLayout's RefreshLayout interface (not served here): see
 * com.scwang.smartrefresh.layout.SmartRefreshLayout.
 */
public interface RefreshLayout {
    /**
     * Void here; SmartRefreshLayout's versions return the RefreshLayout for chaining.
     */
    void setOnRefreshListener(OnRefreshListener listener);

    void finishRefresh(int delayed);

    void setOnLoadMoreListener(OnLoadMoreListener listener);

    void finishLoadMore(int delayed);

    void setEnableRefresh(boolean enabled);

    void setEnableAutoLoadMore(boolean enabled);
}
