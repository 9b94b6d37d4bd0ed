/*
 * Lays out a row of tab views made by a TabViewAdapter and keeps the adapter's selected index in
 * step with taps. Attaching the adapter links the two both ways, builds one view per item and
 * binds them all. Selecting a tab rebinds every view, so the adapter can draw each one from
 * getSelectedIndex. The adapter's notifyDataSetChanged rebuilds the row, and setCurrentTab needs
 * an adapter already set.
 */
package com.telralor.game.chongnengbase.ui.TabIndicator;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A row of tabs whose views come from a TabViewAdapter. One tab is selected; a tap on a tab tells
 * the adapter through onTabSelected, after selecting it when the adapter is selectable.
 */
public class TabIndicatorView extends LinearLayout {
    private TabViewAdapter adapter;

    public TabIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTabViewAdapter(TabViewAdapter adapter) {
        this.adapter = adapter;
        // Gives the adapter its way back to this view, which notifyDataSetChanged uses.
        adapter.indicator = this;
        createTabs();
    }

    /**
     * Selects the tab and shows it; with notify the adapter's onTabSelected is told too.
     */
    public void setCurrentTab(int index, boolean notify) {
        // The index is not checked against the item count.
        adapter.selectedIndex = index;
        bindTabs();
        if (notify) {
            adapter.onTabSelected(index);
        }
    }

    private void createTabs() {
        // Old tabs are dropped first, so a rebuild never leaves extra views.
        removeAllViews();
        for (int i = 0; i < adapter.getItemCount(); i++) {
            // Copied on each pass so that each click listener keeps its own index.
            final int position = i;
            View tab = adapter.createTabView(LayoutInflater.from(getContext()), this);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A non-selectable adapter keeps its selection, but the tap is still reported.
                    // The selection is set without notify, so onTabSelected runs only once, just
                    // below.
                    if (adapter.selectable) {
                        setCurrentTab(position, false);
                    }
                    adapter.onTabSelected(position);
                }
            });
            addView(tab);
        }
        bindTabs();
    }

    private void bindTabs() {
        for (int i = 0; i < getChildCount(); i++) {
            // Each view is rebound with its index; the adapter decides from getSelectedIndex which
            // one looks selected.
            adapter.bindTabView(getChildAt(i), i);
        }
    }

    public abstract static class TabViewAdapter {
        private TabIndicatorView indicator;
        /**
         * Starts at 0, the first tab, until it is set.
         */
        private int selectedIndex;
        /**
         * False until setSelectable(true), so by default taps leave the selection alone.
         */
        private boolean selectable;

        public abstract View createTabView(LayoutInflater inflater, ViewGroup parent);

        public abstract void bindTabView(View tabView, int position);

        public abstract int getItemCount();

        /**
         * A tab was tapped.
         */
        public void onTabSelected(int position) {
        }

        public void setSelectable(boolean selectable) {
            this.selectable = selectable;
        }

        public int getSelectedIndex() {
            return selectedIndex;
        }

        /**
         * The tabs changed: makes and binds them again.
         */
        public void notifyDataSetChanged() {
            // Before the adapter is attached to an indicator, there is nothing to rebuild.
            if (indicator != null) {
                indicator.createTabs();
            }
        }
    }
}
