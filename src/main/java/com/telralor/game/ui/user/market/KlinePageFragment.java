/*
 * Hosts a K-line chart whose data loading waits until both the fragment's view exists and
 * startLoading has been called, in either order. Whichever of the two happens second calls
 * loadChart, which hands the parent, view, stock code, period and anchor to a new CoinMarketPanel.
 * setParent and setParams must be called before that point.
 */
package com.telralor.game.ui.user.market;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.wakuang.R;

/**
 * K线图 fragment 页面
 */
public class KlinePageFragment extends FragmentRoot {
    private View klineView;
    private String stockCode;
    private String period;
    private View anchorView;

    FragmentRoot parentFragment;

    /**
     * Remembers a startLoading call made before the view existed, so createView can carry it out.
     */
    boolean loadRequested = false;

    public void setParent(FragmentRoot parent, View anchor) {
        parentFragment = parent;
        anchorView = anchor;
    }

    public void setParams(String stock, String period) {
        this.stockCode = stock;
        this.period = period;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
                     @Nullable Bundle savedInstanceState) {
        klineView = inflater.inflate(R.layout.fragment_day_kline, container, false);
        if (loadRequested)
            loadChart();
        return klineView;
    }

    private void loadChart() {
        // Each call builds a new panel over the same view.
        CoinMarketPanel coinPanel = new CoinMarketPanel(parentFragment, klineView, stockCode, period, anchorView);
        coinPanel.loadData();
    }

    @Override
    public void onReload(int viewIdx) {

    }

    public void startLoading() {
        loadRequested = true;
        if (klineView != null)
            loadChart();
    }
}
