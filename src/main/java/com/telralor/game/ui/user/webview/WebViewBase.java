/*
 * Hosts a WebView that loads the URL passed in the intent, with an optional title bar, and handles
 * back presses by walking the page history. A WebViewJsBridge is exposed to page scripts. Every
 * page start recomputes ownPage by comparing the page origin with the app's known origins, and the
 * bridge forwards calls to the last methods of this class only while that flag is true. The
 * fragment registers as back-press listener when the page is set up and on reload with state 0,
 * and unregisters before the WebView is destroyed.
 */
package com.telralor.game.ui.user.webview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieSyncManager;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.telralor.game.ui.user.widget.ShareUtils;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.ui.user.mine.CustomerServiceFragment;
import com.telralor.game.wakuang.R;

/**
 * 可扩展公共WebView基类
 * <p>
 * 功能包括：
 * 1。支持shouldOverrideUrlLoading拦截
 * 2。支持title定义
 */
public class WebViewBase extends FragmentRoot implements CommonFragmentActivity.BackPressListener {
    /**
     * Intent extra keys; the URL is required and the title is optional.
     */
    public static String EXTRA_URL = "UrlKey";
    public static String EXTRA_TITLE = "TitleKey";
    View rootView;
    ViewGroup webContainer;
    WebView webView;
    String url;
    String title;
    WebViewJsBridge jsBridge = null;    // 处理前端页面回调Java的方法实现类
    volatile boolean ownPage = false;   // the page shown is the app's own: only it may use the bridge


    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_webview, null);
        url = getActivity().getIntent().getStringExtra(EXTRA_URL);
        // Without a URL there is nothing to load, so back is pressed on the activity and the view
        // is returned without a WebView or title bar.
        if (url == null || url.length() == 0) {
            getActivity().onBackPressed();
            return rootView;
        }
        title = getActivity().getIntent().getStringExtra(EXTRA_TITLE);
        // Null becomes empty so that setupTitleBar can test the length.
        if (title == null) {
            title = "";
        }

        loadWebPage();
        setupTitleBar();
        return rootView;
    }

    private void setupTitleBar() {
        TitleBar tbTitle = new TitleBar(getActivity(), rootView);
        // An empty title hides the left icon, right item and background; a non-empty one is shown
        // with a back button.
        if (title.length() == 0) {
            tbTitle.setTitle("");
            tbTitle.setLeftIconVisible(false);
            tbTitle.setRightVisible(false);
            tbTitle.hideBackground();
        } else {
            tbTitle.setTitle(title);
            tbTitle.showBackButton();
            tbTitle.setRightVisible(false);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters from back presses first; the WebView is then detached from its container
        // before it is destroyed.
        setBackPressListener(false, this);
        if (webView != null) {
            webContainer.removeView(webView);
            webView.destroy();
        }
        super.onDestroy();
    }

    private void loadWebPage() {
        configureWebView();
        setBackPressListener(true, this);
    }

    /**
     * Hook for subclasses; returning false drops the navigation in shouldOverrideUrlLoading, and
     * the default allows everything.
     */
    protected boolean shouldLoadUrl(String newUrl) {
        return true;
    }

    /**
     * Whether the page comes from the app's server, its static files or the site of its own customer-service
     * and group links (same scheme, host and port).
     */
    static boolean isOwnPage(String pageUrl) {
        // A page whose scheme, host and port match those of baseUrl yields the same origin string
        // and counts as own. A URL without an authority, such as about:blank, gives null and never
        // counts. The match is exact string equality, so a different port or letter case fails.
        String origin = origin(pageUrl);
        return origin != null && (origin.equals(origin(HttpRequest2.baseUrl)) || origin.equals(origin(HttpRequest2.STATIC_HOST))
                || origin.equals(origin(CustomerServiceFragment.SERVICE_URL)) || origin.equals(origin(CustomerServiceFragment.GROUP_URL)));
    }

    private static String origin(String link) {
        // A null link is treated as an empty string, which has no authority, so the result is
        // null.
        Uri uri = Uri.parse(link == null ? "" : link);
        // The origin is the scheme plus the encoded authority, that is the host with any user info
        // and port exactly as written.
        return uri.getEncodedAuthority() == null ? null : uri.getScheme() + "://" + uri.getEncodedAuthority();
    }

    /**
     * 配置页面属性
     */
    private void configureWebView() {
        // The WebView is created in code and added to fill the container, which is why onDestroy
        // removes it from there.
        webContainer = (ViewGroup) rootView.findViewById(R.id.webView);
        webView = new WebView(getActivity(), null);
        webContainer.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

        // 设置WebViewClient关联，可监听UI事件
        webView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Every navigation is handled here: blocked URLs are dropped and allowed ones are
                // loaded into this same WebView. Returning true keeps the system from also
                // handling them.
                if (!shouldLoadUrl(url)) {
                    return true;
                }

                view.loadUrl(url);
                return true;
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                // Recomputed at every page start so that the bridge follows whichever page is now
                // loading; the bridge reads it from its own thread, hence the volatile field.
                ownPage = isOwnPage(url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @TargetApi(android.os.Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest req, WebResourceError rerr) {
                // Redirect to deprecated method, so you can use it in all SDK versions
                onReceivedError(view, rerr.getErrorCode(), rerr.getDescription().toString(), req.getUrl().toString());
            }

        });

        // 设置WebChromeClient关联
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
            }

            @Override
            public boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
                return super.onJsConfirm(view, url, message, result);
            }

            public boolean onJsAlert(WebView view, String url, String message, final JsResult result) {
                // A non-empty alert becomes a toast and the JsResult is cancelled, so the script
                // continues without a dialog; an empty alert falls back to the default handling.
                if (message != null && message.length() > 0) {
                    ToastUtil.show(WebViewBase.this.getActivity(), message);
                    result.cancel();
                    return true;
                } else {
                    return super.onJsAlert(null, url, message, result);
                }
            }

            public void onShowCustomView(View view, CustomViewCallback callback) {
            }

            public void onHideCustomView() {
            }

        });

        // 配置WebView属性
        WebSettings webSetting = webView.getSettings();
        webSetting.setAllowFileAccess(true);
        webSetting.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);
        webSetting.setSupportZoom(true);
        webSetting.setUseWideViewPort(true);
        webSetting.setSupportMultipleWindows(false);
        webSetting.setAppCacheEnabled(true);
        webSetting.setDomStorageEnabled(true);
        // JavaScript must be on for pages to reach the bridge registered below.
        webSetting.setJavaScriptEnabled(true);
        webSetting.setGeolocationEnabled(true);
        webSetting.setAppCacheMaxSize(Long.MAX_VALUE);
        // Cache and database files are kept in private app directories.
        webSetting.setAppCachePath(getActivity().getDir("appcache", Context.MODE_PRIVATE).getPath());
        webSetting.setDatabasePath(getActivity().getDir("databases", Context.MODE_PRIVATE).getPath());
        webSetting.setGeolocationDatabasePath(getActivity().getDir("geolocation", Context.MODE_PRIVATE).getPath());
        webSetting.setPluginState(WebSettings.PluginState.ON_DEMAND);

        // The bridge is registered before the first loadUrl so it is present for the initial page,
        // where scripts reach it as android_app.
        jsBridge = new WebViewJsBridge(this);
        webView.addJavascriptInterface(jsBridge, "android_app");

        webView.loadUrl(url);
        CookieSyncManager.createInstance(getActivity());
        CookieSyncManager.getInstance().sync();
    }


    @Override
    public void onReload(int state) {
        setupTitleBar();
        // State 0 re-registers the back-press listener, while the title bar is rebuilt for any
        // state.
        if (state == 0) {
            setBackPressListener(true, this);
        }
    }

    boolean canExit = false;

    @Override
    public boolean onBackPressed() {
        // Reaching the starting URL again sets canExit, and nothing here clears it; only
        // set_can_exit can. Example: start at A, open B. The first back goes from B to A. The
        // second finds A current, sets canExit and returns false, so the activity handles it.
        if (this.url.equals(webView.getUrl())) {
            this.canExit = true;
        }
        if (!canExit && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    /**
     * Called by WebViewJsBridge after its ownPage check; only the bridge, not this fragment, is
     * registered with the WebView.
     */
    @JavascriptInterface
    public void set_can_exit(boolean canExit) {
        this.canExit = canExit;
    }

    @JavascriptInterface
    public void exit_webview() {
        // Closes the hosting activity, whatever page is showing.
        getActivity().finish();
    }

    @JavascriptInterface
    public void share(String shareTitle, String shareDesc, String sharedUrl) {
        // Passes the page's title, description and URL to ShareUtils, with null for the other
        // arguments.
        ShareUtils.share(getActivity(), null, shareTitle, shareDesc, sharedUrl, null, null);
    }


}
