/*
 * Checks the in-app web page: opening links from the app, walking back through its history, and
 * what a page's script may do through the bridge registered as android_app. Robolectric loads no
 * real pages, so the tests report page starts and link clicks to the web view client themselves
 * and call the bridge directly. They then inspect dialogs, toasts and whether the page finishes.
 * The bridge is expected to act only for pages from the app's static host or for the fixed
 * customer-service link.
 */
package com.telralor.game.ui.user.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.os.Looper;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebView;
import android.widget.TextView;

import com.telralor.game.AppTestBase;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.ui.user.mine.CustomerServiceFragment;
import com.telralor.game.util.UrlUtils;
import com.telralor.game.wakuang.R;
import com.umeng.socialize.ShareAction;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.lang.reflect.Proxy;

public class WebPageTest extends AppTestBase {
    /**
     * The customer-service address the app opens; the loaded URL and the history entries are
     * compared against it.
     */
    private static final String SERVICE_URL = "http://www.service-portal.example/m/kefu.html";

    /** Opens the customer-service link from the customer-service screen, as the app does. */
    private Activity openServicePage() {
        FragmentActivity host = (FragmentActivity) open(CustomerServiceFragment.class);
        FragmentRoot screen = (FragmentRoot) host.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_container);
        // openService starts the page in a new activity, and the recorded intent is then used to
        // build and set up that activity by hand.
        CustomerServiceFragment.openService(host, screen);
        Intent started = shadowOf(host).getNextStartedActivity();
        return Robolectric.buildActivity(CommonFragmentActivity.class, started).setup().get();
    }

    /** Opens the app's help page, one of its static files, as the app's links do. */
    private Activity openHelpPage() {
        FragmentActivity host = (FragmentActivity) open(CustomerServiceFragment.class);
        // The help page's address is built from the static host, which makes it one of the pages
        // the bridge answers.
        UrlUtils.openUrl(host, (FragmentRoot) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container),
                HttpRequest2.STATIC_HOST + "/help.html");
        return openStarted(host);
    }

    /** The web view tells that the page of the link starts, as it does before the page's script runs. */
    private static void pageStarts(WebView web, String link) {
        // Calling the client by hand takes the place of the page load that Robolectric never
        // performs, so the bridge sees which page is current.
        shadowOf(web).getWebViewClient().onPageStarted(web, link, null);
    }

    private static WebView webView(Activity page) {
        // The web view is the first child of the container with this id, not the view with the id
        // itself.
        return (WebView) ((ViewGroup) page.findViewById(R.id.webView)).getChildAt(0);
    }

    @Test
    public void aLinkOpensInTheWebPageWithItsTitleAndBackWalksItsHistory() {
        Activity page = openServicePage();
        WebView web = webView(page);
        assertEquals(SERVICE_URL, shadowOf(web).getLastLoadedUrl());
        assertEquals("客服", ((TextView) page.findViewById(R.id.title_text)).getText().toString());

        // Two history entries let the page go back once. After the first back the history is at
        // its first entry, so the second back has nowhere to go and closes the page.
        shadowOf(web).pushEntryToHistory(SERVICE_URL);
        shadowOf(web).pushEntryToHistory("http://www.service-portal.example/m/faq.html");
        web.loadUrl("http://www.service-portal.example/m/faq.html");
        page.onBackPressed();
        assertEquals(SERVICE_URL, web.getUrl());
        assertFalse(page.isFinishing());
        page.onBackPressed();
        assertTrue(page.isFinishing());
    }

    @Test
    public void aPageOpenedWithAnEmptyLinkCloses() {
        FragmentActivity host = (FragmentActivity) open(CustomerServiceFragment.class);
        UrlUtils.openUrl(host, (FragmentRoot) host.getSupportFragmentManager().findFragmentById(R.id.fragment_container), "");
        // With an empty link there is nothing to show, so the page finishes as soon as it is set
        // up.
        assertTrue(openStarted(host).isFinishing());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void thePagesScriptClosesSharesAndAlerts() throws Exception {
        Activity page = openHelpPage();
        String helpUrl = HttpRequest2.STATIC_HOST + "/help.html";
        // The help page is reported as started first, so it is the current page when the bridge is
        // called.
        pageStarts(webView(page), helpUrl);
        WebViewJsBridge bridge = (WebViewJsBridge) shadowOf(webView(page)).getJavascriptInterface("android_app");

        bridge.share("挖矿宝", "一起来挖矿", "http://127.0.0.1/invite");
        // Running the main looper lets the share request reach the main thread and show the
        // platform board.
        shadowOf(Looper.getMainLooper()).idle();
        AlertDialog board = (AlertDialog) ShadowDialog.getLatestDialog();
        shadowOf(board).clickOnItem(0);
        // ShareAction.SHARED collects each share performed, so its last entry is the one just made
        // from the board's first item.
        ShareAction shared = ShareAction.SHARED.get(ShareAction.SHARED.size() - 1);
        assertEquals("http://127.0.0.1/invite", shared.web.url);
        assertEquals("挖矿宝", shared.web.title);
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        // JsResult's constructor takes a hidden receiver interface, so it is reached by reflection
        // and given a proxy whose every method returns null, which makes confirm or cancel do
        // nothing.
        Class<?> receiverType = Class.forName("android.webkit.JsResult$ResultReceiver");
        Object receiver = Proxy.newProxyInstance(receiverType.getClassLoader(),
                new Class<?>[] {receiverType}, (proxy, method, args) -> null);
        JsResult result = ReflectionHelpers.callConstructor(JsResult.class,
                ClassParameter.from((Class<Object>) receiverType, receiver));
        // An alert from the script is shown as a toast carrying its message.
        shadowOf(webView(page)).getWebChromeClient().onJsAlert(webView(page), helpUrl, "已复制", result);
        assertEquals("已复制", ShadowToast.getTextOfLatestToast());

        // A page of another site, reached by a link, cannot use the app's bridge.
        String otherSite = "http://www.other-site.example/m/page.html";
        // Following a link to another site and reporting its start makes that site the current
        // page.
        shadowOf(webView(page)).getWebViewClient().shouldOverrideUrlLoading(webView(page), otherSite);
        pageStarts(webView(page), otherSite);
        bridge.share("挖矿宝", "一起来挖矿", "http://127.0.0.1/invite");
        bridge.exit_webview();
        shadowOf(Looper.getMainLooper()).idle();
        // The latest dialog is still the earlier board and the page stays open, so both the share
        // and the exit from the other site were ignored.
        assertEquals(board, ShadowDialog.getLatestDialog());
        assertFalse(page.isFinishing());

        // Once the help page is current again, exit closes the page.
        pageStarts(webView(page), helpUrl);
        bridge.exit_webview();
        assertTrue(page.isFinishing());

        // The customer-service page, opened by the app's own fixed link, can close itself.
        Activity service = openServicePage();
        // The service page is not on the static host, yet its fixed link is enough for exit to
        // work.
        pageStarts(webView(service), SERVICE_URL);
        ((WebViewJsBridge) shadowOf(webView(service)).getJavascriptInterface("android_app")).exit_webview();
        assertTrue(service.isFinishing());
    }
}
