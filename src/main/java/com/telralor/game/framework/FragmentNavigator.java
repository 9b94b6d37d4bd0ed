/*
 * Opens a new page over the current one in the same container with one fragment transaction put on
 * the back stack, so the back key undoes it.
 */
package com.telralor.game.framework;

/**
 * Pushes pages inside the activity of the current one.
 */
public class FragmentNavigator {

    /**
     * Shows page over from; back returns to from, which then gets onReload(0). Every caller passes
     * 0 and false for the last two arguments.
     */
    public static void startFragment(FragmentRoot from, FragmentRoot page, int type, boolean flag) {
        // from.getId() is the container that from sits in. from is hidden, not removed, so it
        // keeps its view; popping the entry shows it again, which calls onHiddenChanged(false).
        // The commit runs later, not before this method returns.
        from.getFragmentManager().beginTransaction()
                .hide(from)
                .add(from.getId(), page)
                .addToBackStack(null)
                .commit();
    }
}
