/*
 * Three unrelated static helpers: opening a page in CNWebView through CommonFragmentActivity,
 * debug logging under one tag, and numeric comparison of dotted version strings. compareVersion
 * reads each part with MoneyFormatter.toInt, so a part that is not a whole number counts as 0.
 */
package com.telralor.game.util;

import android.app.Activity;
import android.util.Log;

import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.ui.user.webview.CNWebView;
import com.telralor.game.ui.user.webview.WebViewBase;

/**
 * Links, the app's log and version numbers.
 */
public class UrlUtils {

    /**
     * Opens url in the in-app web page, full screen without a title bar.
     */
    public static void openUrl(Activity activity, FragmentRoot fragment, String url) {
        openUrl(activity, fragment, url, "");
    }

    /**
     * Opens url in the in-app web page under the title.
     */
    public static void openUrl(Activity activity, FragmentRoot fragment, String url, String title) {
        // The intent is built from activity but started from the fragment; the url and title
        // travel as WebViewBase extras.
        fragment.startActivity(CommonFragmentActivity.createIntent(activity, CNWebView.class.getName())
                .putExtra(WebViewBase.EXTRA_URL, url)
                .putExtra(WebViewBase.EXTRA_TITLE, title));
    }

    public static void log(String message) {
        Log.d("wakuang", message);
    }

    public static void log(String format, Object... args) {
        // String.format formats numbers in the default locale.
        log(String.format(format, args));
    }

    /**
     * Compares dotted version numbers part by part, a missing part counting as 0: below 0 when
     * current is older than other, 0 when equal, above 0 when newer.
     */
    public static int compareVersion(String current, String other) {
        String[] currentParts = current.split("\\.");
        String[] otherParts = other.split("\\.");
        // The loop runs to the end of the longer version, so 1.2 and 1.2.0 compare equal.
        for (int i = 0; i < Math.max(currentParts.length, otherParts.length); i++) {
            int currentPart = i < currentParts.length ? MoneyFormatter.toInt(currentParts[i]) : 0;
            int otherPart = i < otherParts.length ? MoneyFormatter.toInt(otherParts[i]) : 0;
            if (currentPart != otherPart) {
                // Parts compare as numbers, not as text, so 1.10 is newer than 1.9; the result is
                // only ever -1, 0 or 1.
                return currentPart < otherPart ? -1 : 1;
            }
        }
        return 0;
    }
}
