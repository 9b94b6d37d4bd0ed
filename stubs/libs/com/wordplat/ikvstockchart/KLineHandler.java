package com.wordplat.ikvstockchart;

import android.view.MotionEvent;

import com.wordplat.ikvstockchart.entry.Entry;

/**
 * Stand-in for the ikvStockChart K-line chart library (com.wordplat.ikvstockchart), which no
 * registry here serves: callbacks for refreshes, taps and the long-press highlight.
 */
public interface KLineHandler {
    void onLeftRefresh();

    void onRightRefresh();

    void onSingleTap(MotionEvent e, float x, float y);

    void onDoubleTap(MotionEvent e, float x, float y);

    void onHighlight(Entry entry, int entryIndex, float x, float y);

    void onCancelHighlight();
}
