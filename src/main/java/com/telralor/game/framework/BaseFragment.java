/*
 * Base for a tab page shown inside a FragmentRoot. Subclasses build the view in createView, which
 * is called once and then cached, and may react to being chosen or refreshed through the empty
 * hooks.
 */
package com.telralor.game.framework;

import android.view.View;

/**
 * A tab page of the main screen: not a Fragment itself, its view is shown inside the screen of
 * fragmentRoot.
 */
public abstract class BaseFragment {
    protected FragmentRoot fragmentRoot;
    private View contentView;

    public BaseFragment(FragmentRoot fragmentRoot) {
        this.fragmentRoot = fragmentRoot;
    }

    protected abstract View createView();

    /**
     * The page's view, made once.
     */
    public View getContentView() {
        // Built on first request and reused afterwards, so the page keeps its view state when its
        // tab is left and chosen again.
        if (contentView == null) {
            contentView = createView();
        }
        return contentView;
    }

    /**
     * The page's tab was chosen.
     */
    public void onSelected() {
    }

    /**
     * The main screen shows again.
     */
    public void onRefresh(int type) {
    }
}
