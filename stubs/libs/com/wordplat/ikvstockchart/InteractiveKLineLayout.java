package com.wordplat.ikvstockchart;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the ikvStockChart K-line chart library (com.wordplat.ikvstockchart), which no
 * registry here serves: holds one InteractiveKLineView, which always shows MACD under the candles.
 */
public class InteractiveKLineLayout extends FrameLayout {
    private final InteractiveKLineView kLineView;

    public InteractiveKLineLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        kLineView = new InteractiveKLineView(context);
        addView(kLineView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public InteractiveKLineView getKLineView() {
        return kLineView;
    }

    /**
     * Fixed here, whatever is drawn; the library reports which indicator the chart currently
     * shows.
     */
    public boolean isShownMACD() {
        return true;
    }

    public boolean isShownRSI() {
        return false;
    }

    public boolean isShownKDJ() {
        return false;
    }

    public boolean isShownBOLL() {
        return false;
    }
}
