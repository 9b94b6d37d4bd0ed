/*
 * A single-line TextView whose marquee runs without real focus and never stops.
 */
package com.telralor.game.ui.user.widget;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A one-line text that scrolls by itself, like a news ticker.
 */
public class MyTextview extends TextView {

    public MyTextview(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSingleLine();
        setEllipsize(TextUtils.TruncateAt.MARQUEE);
        // -1 repeats the marquee forever.
        setMarqueeRepeatLimit(-1);
    }

    /**
     * A marquee runs only in a focused view; this one counts as focused always.
     */
    @Override
    public boolean isFocused() {
        return true;
    }
}
