/*
 * Guide step using the guide_settest layout, with margins left 4, top 16, right 0 and bottom 40.
 * GuideStep handles inflation and the text.
 */
package com.telralor.game.ui.user.home.guide;

import com.telralor.game.wakuang.R;

public class GuideSettest1 extends GuideStep {
    @Override
    int getLayoutRes() {
        return R.layout.guide_settest;
    }

    @Override
    public int getLeftMargin() {
        return 4;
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
        return 40;
    }
}
