/*
 * Draws a tab's text and, while the tab is selected, a line along its bottom edge in the indicator
 * color.
 */
package com.telralor.game.chongnengbase.ui.TabIndicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A tab's title, underlined by an indicator line while the tab is selected.
 */
public class TabTextView extends TextView {
    /**
     * Its color stays the Paint default, black, until setIndicatorColor is called.
     */
    private final Paint indicatorPaint = new Paint();
    /**
     * Kept in dp and turned into pixels at each draw.
     */
    private int indicatorHeight = 2;
    private boolean selected;

    public TabTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
    }

    /**
     * The line's height in dp.
     */
    public void setIndicatorHeight(int dp) {
        // Takes effect at the next redraw; this call does not redraw.
        indicatorHeight = dp;
    }

    public void setSelect(boolean selected) {
        this.selected = selected;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (selected) {
            // Converts dp to pixels: 2 dp at density 3 gives a 6-pixel line across the full width
            // at the bottom.
            float height = indicatorHeight * getResources().getDisplayMetrics().density;
            canvas.drawRect(0, getHeight() - height, getWidth(), getHeight(), indicatorPaint);
        }
    }
}
