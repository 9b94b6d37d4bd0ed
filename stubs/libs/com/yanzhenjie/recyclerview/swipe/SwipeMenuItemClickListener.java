package com.yanzhenjie.recyclerview.swipe;

/**
 * Stand-in for SwipeRecyclerView (com.yanzhenjie.recyclerview.swipe), which no registry here
 * serves: told when a menu item is tapped.
 */
public interface SwipeMenuItemClickListener {

    void onItemClick(SwipeMenuBridge menuBridge);
}
