/*
 * Underlines all the text it shows by setting the paint's underline flag once, when the view is
 * built from a layout.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.widget.TextView;

/**
 * A text drawn as a link: underlined.
 */
public class LinkTextView extends TextView {

    public LinkTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // OR-ing keeps whatever paint flags are already set and only adds the underline.
        setPaintFlags(getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
    }
}
