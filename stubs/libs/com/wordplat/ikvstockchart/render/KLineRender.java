package com.wordplat.ikvstockchart.render;

import android.graphics.RectF;

import com.wordplat.ikvstockchart.entry.SizeColor;

/**
 * Stand-in for the ikvStockChart K-line chart library (com.wordplat.ikvstockchart), which no
 * registry here serves: the candle area (set by InteractiveKLineView at layout) and the colours.
 */
public class KLineRender {
    /**
     * Draws nothing, unlike the library's render; InteractiveKLineView draws everything.
     */
    private final RectF kLineRect = new RectF();
    private final SizeColor sizeColor = new SizeColor();

    public RectF getKLineRect() {
        return kLineRect;
    }

    public SizeColor getSizeColor() {
        return sizeColor;
    }
}
