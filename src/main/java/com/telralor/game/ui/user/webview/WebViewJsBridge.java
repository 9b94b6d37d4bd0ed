package com.telralor.game.ui.user.webview;

import android.webkit.JavascriptInterface;

class WebViewJsBridge {
    WebViewBase webView;

    public WebViewJsBridge() {
    }

    public WebViewJsBridge(WebViewBase webView) {
        this.webView = webView;
    }

    @JavascriptInterface
    public void set_can_exit(int value) {
        if (this.webView != null && this.webView.ownPage) {
            this.webView.set_can_exit(value == 1 ? true : false);
        }
    }

    @JavascriptInterface
    public void exit_webview() {
        if (this.webView != null && this.webView.ownPage) {
            this.webView.exit_webview();
        }
    }


    @JavascriptInterface
    public void share(String shareTitle, String shareDesc, String sharedUrl) {
        if (this.webView != null && this.webView.ownPage) {
            this.webView.share(shareTitle, shareDesc, sharedUrl);
        }
    }
}
