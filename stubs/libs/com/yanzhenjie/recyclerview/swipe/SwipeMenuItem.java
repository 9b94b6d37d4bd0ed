package com.yanzhenjie.recyclerview.swipe;

import android.content.Context;
import android.graphics.Color;
import android.view.ViewGroup;

/**
 * Stand-in for SwipeRecyclerView (com.yanzhenjie.recyclerview.swipe), which no registry here
 * serves: one button of a swipe menu, shown as a TextView. Text size is in sp, width and height
 * in px (height -1 matches the row's height), background is a drawable resource id.
 */
public class SwipeMenuItem {

    String text;
    int textSize = 14;
    int textColor = Color.BLACK;
    int width = ViewGroup.LayoutParams.WRAP_CONTENT;
    int height = ViewGroup.LayoutParams.WRAP_CONTENT;
    int background;

    /**
     * The context is ignored; the library keeps it to load resources such as the background
     * drawable.
     */
    public SwipeMenuItem(Context context) {
    }

    public SwipeMenuItem setText(String text) {
        this.text = text;
        return this;
    }

    public SwipeMenuItem setTextSize(int textSize) {
        this.textSize = textSize;
        return this;
    }

    public SwipeMenuItem setTextColor(int textColor) {
        this.textColor = textColor;
        return this;
    }

    public SwipeMenuItem setWidth(int width) {
        this.width = width;
        return this;
    }

    public SwipeMenuItem setHeight(int height) {
        this.height = height;
        return this;
    }

    public SwipeMenuItem setBackground(int background) {
        this.background = background;
        return this;
    }
}
