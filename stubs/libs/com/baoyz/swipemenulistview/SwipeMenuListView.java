package com.baoyz.swipemenulistview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * Stand-in for SwipeMenuListView (com.baoyz), which no registry here serves: a ListView. Its
 * callers set no swipe menu, so rows open none.
 */
public class SwipeMenuListView extends ListView {

    /**
     * Only a plain ListView here; the library's rows swipe open menus.
     */
    public SwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
