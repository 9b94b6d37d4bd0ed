package com.yanzhenjie.recyclerview.swipe;

/**
 * Stand-in for SwipeRecyclerView (com.yanzhenjie.recyclerview.swipe), which no registry here
 * serves: fills the menus of a row when it is swiped.
 */
public interface SwipeMenuCreator {

    void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int viewType);
}
