/*
 * Writes one info line to the log, under the tag ShareStatistics, for each share event. The line
 * reads key, then the event name, then the platform, for example key followed by "cancel" and the
 * platform's name. The class keeps no state.
 */
package com.telralor.game.ui.share;

import android.util.Log;

import com.umeng.socialize.bean.SHARE_MEDIA;

/**
 * Records how each share went, under the key of the screen it came from, in the log.
 */
public class ShareStatistics {
    private static final String TAG = "ShareStatistics";

    public static void onStart(SHARE_MEDIA platform, String key) {
        Log.i(TAG, key + " start " + platform);
    }

    public static void onResult(SHARE_MEDIA platform, String key) {
        Log.i(TAG, key + " result " + platform);
    }

    public static void onError(SHARE_MEDIA platform, String key) {
        Log.i(TAG, key + " error " + platform);
    }

    public static void onCancel(SHARE_MEDIA platform, String key) {
        Log.i(TAG, key + " cancel " + platform);
    }
}
