/*
 * Guide step using guide_settest3, with left 2, top 16, right 0 and a negative bottom margin of
 * -60. Inflation and text come from GuideStep.
 */
package com.telralor.game.ui.user.home.guide;

import com.telralor.game.wakuang.R;

public class GuideSettest3 extends GuideStep {
    @Override
    int getLayoutRes() {
        return R.layout.guide_settest3;
    }

    @Override
    public int getLeftMargin() {
        return 2;
    }

    @Override
    public int getTopMargin() {
        return 16;
    }

    @Override
    public int getRightMargin() {
        return 0;
    }

    @Override
    public int getBottomMargin() {
        return -60;
    }
}
