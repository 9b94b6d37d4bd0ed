/*
 * Adds nothing to EditText; a layout inflates it through its (Context, AttributeSet) constructor.
 */
package com.telralor.game.ui.user.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The search box of the market list.
 */
public class CustomEditText extends EditText {

    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
