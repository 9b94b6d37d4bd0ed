/*
 * Shows short messages as Android toasts, choosing the short or long length from a wanted
 * duration.
 */
package com.telralor.game.chongnengbase;

import android.content.Context;
import android.widget.Toast;

public class ToastUtil {

    public static void show(Context context, String text) {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Shows the text for about durationMs: the long toast beyond two seconds.
     */
    public static void show(Context context, String text, int durationMs) {
        // Only two lengths exist: exactly 2000 gives the short one, and 2001 or more gives the
        // long one.
        Toast.makeText(context, text, durationMs > 2000 ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }
}
