/*
 * Base class for home pages: stores a page index and the host FragmentRoot that subclasses use for
 * context and navigation.
 */
package com.telralor.game.ui.newhome;

import com.telralor.game.framework.FragmentRoot;

public abstract class HomePageBase  extends FragmentRoot {
    protected int pageIndex;
    protected FragmentRoot root;

    public void setPageIndex(int index) {
        this.pageIndex = index;
    }

    public void setRoot(FragmentRoot root) {
        this.root = root;
    }
}
