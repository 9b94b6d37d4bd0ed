/*
 * Guide step using guide_settest4, with left 2, top 48, and negative margins right -20 and bottom
 * -60. Inflation and text come from GuideStep.
 */
package com.telralor.game.ui.user.home.guide;

import com.telralor.game.wakuang.R;

public class GuideSettest4 extends GuideStep {
    @Override
    int getLayoutRes() {
        return R.layout.guide_settest4;
    }

    @Override
    public int getLeftMargin() {
        return 2;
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
        return -60;
    }
}
