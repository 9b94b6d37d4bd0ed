/*
 * Shows an activity detail screen whose image URL and text come from the host activity's intent,
 * then prepares a shareable image through two chained requests. The first request fetches a
 * register URL into inviteUrl. The second posts it to add_friend, whose reply gives the link,
 * title and content. The link becomes a QR code inside an off-screen layout, and a worker thread
 * renders that layout to an image file whose path lands in shareImagePath. The invite button
 * shares only after that path exists, and the share callbacks record statistics under tag "3" and
 * toast the outcome.
 */
package com.telralor.game.ui.user.candy;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.util.ImageLoader;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.share.ShareStatistics;
import com.telralor.game.ui.user.mine.QrCodeSharePopup;
import com.telralor.game.ui.user.widget.PopupUtil;
import com.telralor.game.ui.user.widget.QrCodeUtils;
import com.telralor.game.ui.user.widget.ShareUtils;
import com.telralor.game.wakuang.R;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.ArrayList;

import org.json.JSONObject;

public class CandyDetailFragment extends FragmentRoot implements View.OnClickListener{
    private View rootView;
    private TextView contentText;
    /**
     * Intent extra keys read in createView from the host activity's intent, not from fragment
     * arguments.
     */
    public static String ACTIVITY_URL_KEY = "activityUrl";
    public static String ACTIVITY_CONTENT_KEY = "ActivityContent";
    private String activityImageUrl, activityContent;
    private QrCodeSharePopup qrCodeSharePopup;
    /**
     * Volatile because shareImagePath is written by the worker thread in requestAddFriend and read
     * on the UI thread in onClick; the two text fields are set just before that thread starts.
     */
    private volatile String shareTitle, shareContent, shareImagePath;
    /**
     * Set by loadInviteUrl and sent as the "url" parameter of add_friend, so it must be filled
     * before requestAddFriend runs.
     */
    private String inviteUrl;//链接地址

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = null;
        if(rootView == null)
            rootView = inflater.inflate(R.layout.fragment_candy_detail, null);
        activityImageUrl = getActivity().getIntent().getStringExtra(ACTIVITY_URL_KEY);
        // activityContent must not be null, because bindViews calls replace on it.
        activityContent = getActivity().getIntent().getStringExtra(ACTIVITY_CONTENT_KEY);
        // The extras are read before bindViews, because bindViews uses both of them.
        setupTitleBar();
        bindViews(rootView);
        loadInviteUrl();
        return rootView;
    }

    /**
     * First step of the share chain. On success it stores the returned url and starts
     * requestAddFriend; on failure it toasts the server message, or "未知错误" when there is none.
     */
    private void loadInviteUrl() {
        String url = String.format("%s/Mining/get_register_url", HttpRequest2.baseUrl);
        HttpRequest2 http = new HttpRequest2(url, 1);
        http.execute(new HttpRequest2.ApiCallback(){

            @Override
            public void onResult(Object resp, String strErrorInfo, JSONObject json, boolean bSuccess) {
                if (bSuccess) {

                    inviteUrl = JsonUtil.getString(json, "url");

                    requestAddFriend();
                } else {
                    ToastUtil.show(getActivity(), HttpRequest2.getErrorMessage(json, strErrorInfo, "未知错误"));
                }
            }

            @Override
            public boolean isValid() {
                // Ties the callback to the fragment's active state, so a reply can be dropped once
                // the screen is gone.
                return CandyDetailFragment.this.isActive();
            }
        });
    }

    private void bindViews(View v){
        TextView shareCandy = (TextView) v.findViewById(R.id.tv_btn_invite_friend);
        shareCandy.setOnClickListener(this);
        contentText = (TextView) v.findViewById(R.id.tv_show_candy_detail_context);
        // Turns each literal backslash-n pair from the extra into a real line break, so the text
        // "a\nb" shows as two lines.
        contentText.setText(activityContent.replace("\\n", "\n"));
        ImageView detailimage = (ImageView) v.findViewById(R.id.img_show_candy_share);
        // A null or empty URL falls back to the bundled banner drawable.
        if (activityImageUrl != null && activityImageUrl.length() > 0) {
            ImageLoader.load(activityImageUrl, detailimage, false);
        }else{
            detailimage.setImageResource(R.drawable.ic_wk_banner);
        }
    }

    private void setupTitleBar(){
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("活动详情");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }
    @Override
    public void onReload(int type) {
        setupTitleBar();
        loadInviteUrl();
    }
    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tv_btn_invite_friend:
                // shareImagePath stays null until the worker thread has saved the image, so taps
                // before then do nothing.
                if(shareImagePath != null)
                    shareActivity("", shareTitle, shareContent, shareImagePath);
                break;
            default:
                break;
        }
    }

    /**
     * Second step of the chain. It sends inviteUrl with type "2", and the reply supplies the QR
     * link plus the title and content later passed to shareActivity.
     */
    private void requestAddFriend() {
        String url = String.format("%s/mining/add_friend", HttpRequest2.baseUrl);
        HttpRequest2 http = new HttpRequest2(url, 1);
        http.addParam("url", inviteUrl);
        http.addParam("type", "2");

        http.execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object resp, String strErrorInfo, JSONObject json, boolean bSuccess) {
                if (bSuccess) {
                    String strLink = JsonUtil.getString(json, "url");

                    shareTitle = JsonUtil.getString(json, "title");
                    shareContent = JsonUtil.getString(json, "content");
                    JsonUtil.getString(json, "image");
                    //加载视图并生成图片去分享
                    View appView = LayoutInflater.from(getActivity()).inflate(R.layout.share_news_popwnd, null, false);
                    ((ImageView) appView.findViewById(R.id.iv_two_code)).setImageBitmap(QrCodeUtils.createQrCodeWithLogoOfSize(strLink, 500, BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher)));
                    DisplayMetrics dm = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                    // The inflated view is never attached to a window, so it is measured and laid
                    // out at screen size here; without this it would have no size to draw.
                    PopupUtil.layoutView(appView, dm.widthPixels, dm.heightPixels);
                    final LinearLayout ll_shareNews = (LinearLayout) appView.findViewById(R.id.ll_sharePic);

                    // Saving the view to an image runs off the UI thread, and the result reaches
                    // onClick only through the volatile field.
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            shareImagePath = PopupUtil.saveViewToImage(ll_shareNews,"wkb");
                        }
                    };
                    thread.start();
                } else {
                    ToastUtil.show(getActivity(), HttpRequest2.getErrorMessage(json, strErrorInfo, "未知错误"));
                }
            }

            @Override
            public boolean isValid() {
                return CandyDetailFragment.this.isActive();
            }
        });

    }

    public class ShareItem {
        public String title;
        public String content;
        public String url;
        public String image;
        public String extra;
    }
    private ArrayList<ShareItem> shareItems = new ArrayList<ShareItem>();

    /**
     * 分享
     */
    private void shareActivity(String strContent, final String shareTitle, final String shareContent, String imagePath) {
        // The image is shared as a file and strContent is passed through; onClick always passes an
        // empty string.
        ShareUtils.share(getActivity(), null, shareTitle, shareContent, strContent, ShareUtils.ShareMedia.ofFile(imagePath), new UMShareListener() {

            @Override
            public void onStart(SHARE_MEDIA platform) {
                if (platform != null) {
                    ShareStatistics.onStart(platform, "3");
                }
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                if (platform != null) {
                    ShareStatistics.onResult(platform, "3");
                }
                ToastUtil.show(getActivity(), "分享成功");

            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                if (platform != null) {
                    ShareStatistics.onError(platform, "3");
                }
                ToastUtil.show(getActivity(), "分享失败！");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                ShareStatistics.onCancel(platform, "3");
                // Cancels from QQ or QZONE skip the toast, while every platform still reaches the
                // statistics call.
                if (platform == SHARE_MEDIA.QQ || platform == SHARE_MEDIA.QZONE) {

                } else {
                    ToastUtil.show(getActivity(), "分享取消！");
                }
            }
        });
    }
}
