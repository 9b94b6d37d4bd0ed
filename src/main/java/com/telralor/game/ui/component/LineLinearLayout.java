/*
 * Adds nothing to LinearLayout; a layout inflates it through its (Context, AttributeSet)
 * constructor.
 */
package com.telralor.game.ui.component;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A row of a bottom sheet.
 */
public class LineLinearLayout extends LinearLayout {

    public LineLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
