package com.telralor.game.util;

import android.app.Activity;

import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.ui.user.webview.CNWebView;
import com.telralor.game.ui.user.webview.WebViewBase;

/**
 * Links.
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
        fragment.startActivity(CommonFragmentActivity.createIntent(activity, CNWebView.class.getName())
                .putExtra(WebViewBase.EXTRA_URL, url)
                .putExtra(WebViewBase.EXTRA_TITLE, title));
    }
}
