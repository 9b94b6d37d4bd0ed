/*
 * Shows one news article, whose id arrives in the launching Intent, in a WebView, with a bottom
 * bar for collecting, comments and sharing. createView reads the extras, builds the title bar and
 * views, then fetches the article and reports a reading. The fetch callback wraps the article in
 * an HTML page and loads it into the WebView; the WebView's progress callback hides the loading
 * indicator once the page is loaded. Collecting, sharing and tapping the comment box require login
 * and otherwise open a login dialog; the comment-list button does not.
 */
package com.telralor.game.ui.user.market;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.account.UserManager;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.ui.NewLoginFragment;
import com.telralor.game.ui.component.ConfirmDialog;
import com.telralor.game.ui.user.widget.ShareUtils;
import com.telralor.game.wakuang.R;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;

import java.nio.charset.StandardCharsets;

/**
 * 新闻详情 头条详情
 */
public class MarketNewsDetailFragment extends FragmentRoot implements View.OnClickListener {
    /**
     * MarketDetailFragment puts the article id under this key when a news row is tapped.
     */
    public static String EXTRA_ID = "MarketNewsDetailFragment_Key";
    /**
     * An int read from the Intent; the value 500 hides the collect button.
     */
    public static String EXTRA_COLLECT = "MarketNewsDetailFragment_Collect_Key";
    private View rootView;
    private WebView webView;
    private String articleId;
    private int sourceFlag;
    private ImageView collectIcon;
    private TextView collectText;
    /**
     * Starts false on every creation and is flipped locally on each tap; nothing here reads the
     * collected state from the server.
     */
    private boolean collected;
    private TextView readNumText;
    private TextView titleText;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_market_news_detail, container, false);

        articleId = getActivity().getIntent().getStringExtra(EXTRA_ID);
        // Defaults to 1 when the extra is absent, so the collect button shows unless the caller
        // passes 500.
        sourceFlag = getActivity().getIntent().getIntExtra(EXTRA_COLLECT, 1);

        initTitleBar();
        // initViews must run before the fetch, because the callback writes to readNumText and
        // webView.
        initViews();

        fetchArticleInfo();
        // Passes the article id and this fragment to ArticleReader.
        reportReading();


        return rootView;
    }

    private void reportReading() {
        ArticleReader.addArticleReading(articleId,this);
    }

    /**
     * Requests the article by id; on success it fills the count view and loads the built HTML into
     * the WebView.
     */
    private void fetchArticleInfo() {
        String service_url = String.format("%s/currencyMarket/News/get_article_info", HttpRequest2.baseUrl);
        HttpRequest2 httpRequest = new HttpRequest2(service_url, 0);
        httpRequest.addParam("article_id", articleId);
        httpRequest.execute(new HttpRequest2.ApiCallback() {
            @Override
            public boolean isValid() {
                return MarketNewsDetailFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject res, boolean isSuccess) {
                if (isSuccess) {
                    String content = JsonUtil.getString(res, "content");
                    String reading = JsonUtil.getString(res, "reading");
                    String title = JsonUtil.getString(res, "title");
                    String hdate = JsonUtil.getString(res, "hdate");
                    String comment_no = JsonUtil.getString(res, "comment_no");
                    readNumText.setText(comment_no);
                    // The page is sent as Base64 with "base64" encoding, so characters such as '#'
                    // or '%' in the content are not read as URL syntax. The bytes are UTF-8 and
                    // the charset is declared, so non-ASCII text decodes correctly.
                    webView.loadData(Base64.encodeToString(buildHtml(content, title, hdate).getBytes(StandardCharsets.UTF_8),
                            Base64.NO_PADDING), "text/html;charset=UTF-8", "base64");
                    
                } else {
                    // The indicator is hidden here only on failure; on success, the WebView's
                    // progress callback hides it.
                    showLoading(false, false);
                    ToastUtil.show(getActivity(), HttpRequest2.getErrorMessage(res, msg, "加载失败"));
                }
            }
        });

    }

    // 标题、日期在上，正文在后
    private String buildHtml(String content, String title, String hdate) {
        // Title and date are escaped, so "A & B" becomes "A &amp; B"; content goes in unescaped,
        // so its markup renders. The viewport pins the page to device width with user scaling off,
        // and the img rule shrinks wide images to fit.
        return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, minimum-scale=1.0, maximum-scale=1.0, user-scalable=no\"><style>img{max-width:100%;width:auto;height:auto;}</style></head><body><div style='font-weight:600;font-size:18px;' >"
                + htmlText(title) + "</div><div>" + htmlText(hdate) + "</div>" + content + "</body></html>";
    }

    /**
     * Null becomes empty, so the page never shows the word "null" from string concatenation.
     */
    private static String htmlText(String text) {
        return text == null ? "" : TextUtils.htmlEncode(text);
    }

    private void initViews() {
        LinearLayout collectLayout = (LinearLayout) rootView.findViewById(R.id.ll_collect);
        LinearLayout messageLayout = (LinearLayout) rootView.findViewById(R.id.ll_message);
        LinearLayout shareLayout = (LinearLayout) rootView.findViewById(R.id.ll_share);
        collectLayout.setOnClickListener(this);
        messageLayout.setOnClickListener(this);
        shareLayout.setOnClickListener(this);
        ImageView back = (ImageView) rootView.findViewById(R.id.iv_newsBack);
        ImageView message = (ImageView) rootView.findViewById(R.id.iv_newsMessage);
        collectIcon = (ImageView) rootView.findViewById(R.id.iv_newsCollect);
        ImageView share = (ImageView) rootView.findViewById(R.id.iv_newsShare);
        EditText comment = (EditText) rootView.findViewById(R.id.et_newsComment);
        back.setOnClickListener(this);
        // Tapping the comment box opens the comment list instead of letting the user type here.
        comment.setOnClickListener(this);

        collectText = (TextView) rootView.findViewById(R.id.tv_noCollect);
        readNumText = (TextView) rootView.findViewById(R.id.tv_readNum);
        titleText = (TextView) rootView.findViewById(R.id.tv_InfomationDetail);


        // Only the value 500 hides the collect layout; any other value shows it.
        if (sourceFlag == 500) {
            collectLayout.setVisibility(View.GONE);
        } else {
            collectLayout.setVisibility(View.VISIBLE);
        }
        initWebView();
    }


    /**
     * ************************************WebView操作**********************************
     */
    private void initWebView() {
        // Shown before anything loads; hidden when progress reaches 100 or when the fetch fails.
        showLoading(true, false);
        webView = (WebView) rootView.findViewById(R.id.webViewInfomationDetail);
        WebViewClient client = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // Returning false lets this WebView load tapped links itself rather than passing
                // them to another app.
                return false;
            }

        };
        webView.setWebViewClient(client);
        //支持JS
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setAppCacheEnabled(true);
        // Cached resources are used even when stale; the network is used only when nothing is
        // cached.
        webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        // 缩放操作
        webSettings.setSupportZoom(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
        webSettings.setDisplayZoomControls(true);
        webSettings.setDefaultFontSize(15);
        webView.setWebChromeClient(new WebChromeClient() {

            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (newProgress == 100) {
                    showLoading(false, false);
                }
            }

        });
    }

    /**
     * Fixed title with no right button.
     */
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("新闻详情");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }


    @Override
    public void onReload(int id) {

    }

    /**
     * On a collect tap, the icon, text and flag change before the request is sent, and the request
     * callbacks do nothing, so what is shown follows only the local flag.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ll_collect:
                if (!UserManager.getInstance().isLoggedIn()) {
                    showLoginDialog();
                    return;
                }
                if (collected == false) {
                    collectIcon.setImageResource(R.drawable.market_news_collect_fous);
                    ToastUtil.show(getActivity(), "已收藏");
                    collectText.setText("已收藏");
                    collectText.setTextColor(0xfffb6165);
                    collected = true;
                    addCollect();
                } else {
                    collectIcon.setImageResource(R.drawable.market_news_collect_normal);
                    ToastUtil.show(getActivity(), "取消收藏");
                    collectText.setText("收藏");
                    collectText.setTextColor(Color.BLACK);
                    collected = false;
                    removeCollect();
                }


                break;
            case R.id.iv_newsBack:
                getActivity().finish();
                break;
            // Opens the same comment list as ll_message below, but only after the login check.
            case R.id.et_newsComment:
                if (!UserManager.getInstance().isLoggedIn()) {
                    showLoginDialog();
                    return;
                }
                Intent it = CommonFragmentActivity.createIntent(getActivity(), CommentListFragment.class.getName());
                it.putExtra(CommentListFragment.extraKey, articleId);
                startActivity(it);
                break;
            case R.id.ll_message:
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), CommentListFragment.class.getName());
                intent.putExtra(CommentListFragment.extraKey, articleId);
                startActivity(intent);
                break;
            case R.id.ll_share:
                if (!UserManager.getInstance().isLoggedIn()) {
                    showLoginDialog();
                    return;
                }
                shareArticle();
                break;
            default:
                break;
        }
    }

    /**
     * Confirming opens the login page and cancelling does nothing; the dialog is shown on
     * rootView.
     */
    private void showLoginDialog() {
        ConfirmDialog dialog = new ConfirmDialog(getActivity(), "您还没有登录哦！请登录~", new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                CommonFragmentActivity.startFragment(getActivity(), NewLoginFragment.class.getName());
            }

            @Override
            public void onCancel() {

            }
        });
        dialog.show(rootView);

    }

    /**
     * The response is not checked; collected was already flipped by onClick.
     */
    private void removeCollect() {
        String service_url = String.format("%s/currencyMarket/News/del_article_enshrine", HttpRequest2.baseUrl);
        HttpRequest2 httpRequest = new HttpRequest2(service_url, 1);
        httpRequest.addParam("article_id", articleId);
        httpRequest.execute(new HttpRequest2.ApiCallback() {
            @Override
            public boolean isValid() {
                return MarketNewsDetailFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject res, boolean isSuccess) {
            }
        });
    }

    /**
     * Same as removeCollect, but adds the article: the callback is empty and the UI was already
     * updated.
     */
    private void addCollect() {
        String service_url = String.format("%s/currencyMarket/News/add_article_enshrine", HttpRequest2.baseUrl);
        HttpRequest2 httpRequest = new HttpRequest2(service_url, 1);
        httpRequest.addParam("article_id", articleId);
        httpRequest.execute(new HttpRequest2.ApiCallback() {
            @Override
            public boolean isValid() {
                return MarketNewsDetailFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject res, boolean isSuccess) {
            }
        });
    }

    /**
     * Shares a fixed title, text, link and drawable, none taken from this article; the listener
     * only toasts the outcome.
     */
    private void shareArticle() {
        ShareUtils.share(getActivity(), null, "币鱼", "虚拟货币平台...",
                "http://www.download.example/app", ShareUtils.ShareMedia.ofResource(R.drawable.coin_market_log1)
                , new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                ToastUtil.show(getActivity(), "分享成功");
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                ToastUtil.show(getActivity(), "分享失败！");
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                ToastUtil.show(getActivity(), "分享取消！");
            }
        });


    }


}
