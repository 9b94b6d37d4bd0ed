package com.yanzhenjie.recyclerview.swipe;

import android.widget.PopupWindow;

/**
 * Stand-in for SwipeRecyclerView (com.yanzhenjie.recyclerview.swipe), which no registry here
 * serves: what a menu tap reports, and a handle to close the menu.
 */
public class SwipeMenuBridge {

    private final PopupWindow menu;
    private final int adapterPosition;
    private final int position;

    SwipeMenuBridge(PopupWindow menu, int adapterPosition, int position) {
        this.menu = menu;
        this.adapterPosition = adapterPosition;
        this.position = position;
    }

    /** The adapter position of the row whose menu was tapped. */
    public int getAdapterPosition() {
        return adapterPosition;
    }

    /** The 0-based index of the tapped item within its menu. */
    public int getPosition() {
        return position;
    }

    /** Always -1, the right-hand menu: the only one the stand-in opens. */
    public int getDirection() {
        return -1;
    }

    public void closeMenu() {
        menu.dismiss();
    }
}
