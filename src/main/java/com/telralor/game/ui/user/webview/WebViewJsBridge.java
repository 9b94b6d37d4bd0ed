/*
 * Exposes three calls to page scripts as android_app and forwards each one to the owning
 * WebViewBase only while its ownPage flag is set. Without a page, as after the no-argument
 * constructor, every call does nothing.
 */
package com.telralor.game.ui.user.webview;

import android.webkit.JavascriptInterface;

class WebViewJsBridge {
    WebViewBase page;

    public WebViewJsBridge() {
    }

    public WebViewJsBridge(WebViewBase page) {
        this.page = page;
    }

    @JavascriptInterface
    public void set_can_exit(int value) {
        if (this.page != null && this.page.ownPage) {
            // Only 1 maps to true; any other number clears the flag.
            this.page.set_can_exit(value == 1 ? true : false);
        }
    }

    @JavascriptInterface
    public void exit_webview() {
        if (this.page != null && this.page.ownPage) {
            this.page.exit_webview();
        }
    }


    @JavascriptInterface
    public void share(String shareTitle, String shareDesc, String sharedUrl) {
        if (this.page != null && this.page.ownPage) {
            this.page.share(shareTitle, shareDesc, sharedUrl);
        }
    }
}
