/*
 * ExpandableListView that measures itself at the full height of its rows, so it can sit inside a
 * scrolling parent without an inner scroll area.
 */
package com.telralor.game.ui.user.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ExpandableListView;

public class WrapContentExpandableListView extends ExpandableListView {
    public WrapContentExpandableListView(Context context) {
        super(context);
    }

    public WrapContentExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WrapContentExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Shifting right by 2 keeps the size within the bits a MeasureSpec leaves after its mode;
        // AT_MOST with this huge limit makes the list measure every row and report their total
        // height.
        int expandSpec = MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2,
                MeasureSpec.AT_MOST);
        super.onMeasure(widthMeasureSpec, expandSpec);
    }
}
