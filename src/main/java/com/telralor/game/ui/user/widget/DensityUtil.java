/*
 * Converts dp sizes to pixels for the current screen.
 */
package com.telralor.game.ui.user.widget;

import android.content.Context;

public class DensityUtil {

    /**
     * Pixels for dp density-independent pixels on this screen, rounded.
     */
    public static int dp2px(Context context, float dp) {
        // Example: 110 dp at density 2.75 gives 302.5, which rounds to 303.
        return Math.round(dp * context.getResources().getDisplayMetrics().density);
    }
}
