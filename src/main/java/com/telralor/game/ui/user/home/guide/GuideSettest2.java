/*
 * Guide step using guide_settest2, with left 4, top 48, a negative right margin of -20 and bottom
 * 40. GuideStep inflates it and sets its text.
 */
package com.telralor.game.ui.user.home.guide;

import com.telralor.game.wakuang.R;

public class GuideSettest2 extends GuideStep {
    @Override
    int getLayoutRes() {
        return R.layout.guide_settest2;
    }

    @Override
    public int getLeftMargin() {
        return 4;
    }

    @Override
    public int getTopMargin() {
        return 48;
    }

    @Override
    public int getRightMargin() {
        return -20;
    }

    @Override
    public int getBottomMargin() {
        return 40;
    }
}
