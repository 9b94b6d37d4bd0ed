/*
 * Declares a refresh-permission check and a class-keyed refresh, with a shared tag.
 */
package com.telralor.game.ui.user.refresh;

/**
 * 是否可以进行数据刷新
 */
public interface DataRefreshable {
    final String REFRESH_TAG = "IDataRefresh";
    boolean canRefresh();
    void refresh(final Class<?> cls);
}
