/*
 * Tests TabIndicatorView with a three-tab adapter whose tabs show "*" when selected and record the
 * last position reported to onTabSelected. The marks helper turns the indicator's children into a
 * string, so each check reads the selection at once. The test shows that setCurrentTab reports to
 * the adapter only when told to. A tap is always reported, but moves the mark only after the
 * adapter is made selectable.
 */
package com.telralor.game.chongnengbase.ui.TabIndicator;

import static org.junit.Assert.assertEquals;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class TabIndicatorViewTest {

    /** Tabs that show "*" when selected and remember the last tab it was told about. */
    static class Tabs extends TabIndicatorView.TabViewAdapter {
        /**
         * -1 means no position has been reported yet.
         */
        int told = -1;

        @Override
        public View createTabView(LayoutInflater inflater, ViewGroup parent) {
            return new TextView(parent.getContext());
        }

        @Override
        public void bindTabView(View tabView, int position) {
            ((TextView) tabView).setText(position == getSelectedIndex() ? "*" : "");
        }

        @Override
        public int getItemCount() {
            // A fixed count of three children for the indicator.
            return 3;
        }

        @Override
        public void onTabSelected(int position) {
            told = position;
        }
    }

    private static String marks(TabIndicatorView view) {
        StringBuilder marks = new StringBuilder();
        for (int i = 0; i < view.getChildCount(); i++) {
            // Each tab's text followed by '|'. With three tabs and tab 1 selected this gives
            // "|*||".
            marks.append(((TextView) view.getChildAt(i)).getText()).append('|');
        }
        return marks.toString();
    }

    @Test
    public void selectionFollowsSetCurrentTabAndTapsOfSelectableTabs() {
        TabIndicatorView view = new TabIndicatorView(RuntimeEnvironment.getApplication(), null);
        Tabs tabs = new Tabs();
        view.setTabViewAdapter(tabs);
        // Setting the adapter alone selects tab 0.
        assertEquals("*|||", marks(view));

        view.setCurrentTab(2, false);
        assertEquals("||*|", marks(view));
        // The false argument moves the mark without telling the adapter.
        assertEquals(-1, tabs.told);
        view.setCurrentTab(1, true);
        assertEquals(1, tabs.told);

        // Tab 0 is tapped while tab 1 is selected and the adapter is not selectable. The tap is
        // reported but the mark stays on tab 1.
        view.getChildAt(0).performClick();
        assertEquals(0, tabs.told);
        assertEquals("|*||", marks(view));
        // Once selectable, a tap both moves the mark and reports the position.
        tabs.setSelectable(true);
        view.getChildAt(2).performClick();
        assertEquals("||*|", marks(view));
        assertEquals(2, tabs.told);
    }
}
