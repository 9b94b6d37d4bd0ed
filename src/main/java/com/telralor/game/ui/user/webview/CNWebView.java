/*
 * WebViewBase subclass whose shouldLoadUrl override lets every URL load.
 */
package com.telralor.game.ui.user.webview;

/**
 * WebView页面，重载shouldLoadUrl的行为，可定义哪些页面允许\禁止加载
 */
public class CNWebView extends WebViewBase {


    @Override
    protected boolean shouldLoadUrl(String url) {
        return true;
    }
}
