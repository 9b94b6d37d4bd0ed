/*
 * Builds an invite screen that shows the user's referral totals and, in the background, prepares a
 * shareable image for the share popup. Two requests run in a chain: the register URL is fetched
 * first and sent to the share-info request, whose response carries the share link. A QR code of
 * that link is drawn into an off-screen layout, and a worker thread saves that layout as an image
 * and stores the result in sharePic. The referral-log request runs on its own, and the share
 * button does nothing until sharePic has been set.
 */
package com.telralor.game.ui.user.mine;

import android.graphics.Bitmap;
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

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.PopupCallbacks;
import com.telralor.game.ui.user.widget.PopupUtil;
import com.telralor.game.ui.user.widget.QrCodeUtils;
import com.telralor.game.ui.user.widget.SharePopupWindow;
import com.telralor.game.wakuang.R;

import org.json.JSONObject;

public class InviteFriendFragment extends FragmentRoot implements View.OnClickListener{

    private View rootView;
    private String registerUrl;

    private String shareUrl;
    private String shareTitle;
    private String shareContent;
    private String shareImage;

    private TextView totalGoldText;
    private TextView firstLevelText;
    private TextView secondLevelText;

    /**
     * Written by the worker thread in requestShareInfo and read on the UI thread in onClick.
     * volatile makes the finished value visible across the two threads.
     */
    private volatile String sharePic;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = null;

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_invite_friend, null);
        }
        // Started before initViews. Its callback only writes fields and inflates its own views, so
        // it does not depend on the views bound below.
        loadRegisterUrl();
        initViews(rootView);
        showTitle();
        loadInviteLog();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_create_share_pic:
                // Stays null until the share image has been saved, and stays null if the chain
                // failed, so taps before then are ignored. The popup gets the string
                // saveViewToImage returned, the share link and type "1"; both share outcomes are
                // ignored.
                if (sharePic != null) {
                    SharePopupWindow sharePopup = new SharePopupWindow(getActivity(), sharePic, shareUrl, "1", new PopupCallbacks.ShareCallbackListener() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    sharePopup.show(rootView);
                }
                break;
            default:
                break;
        }
    }

    private void loadRegisterUrl() {
        String url = String.format("%s/Mining/get_register_url", HttpRequest2.baseUrl);
        new HttpRequest2(url, 1).execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject json, boolean success) {
                if (success) {
                    // The returned url is the input to requestShareInfo. On failure the chain
                    // stops here and sharePic stays null.
                    registerUrl = JsonUtil.getString(json, "url");
                    requestShareInfo();
                } else {
                    ToastUtil.show(getActivity(), HttpRequest2.getErrorMessage(json, msg, "未知错误"));
                }
            }

            @Override
            public boolean isValid() {
                return InviteFriendFragment.this.isActive();
            }
        });
    }

    private void requestShareInfo() {
        String url = String.format("%s/mining/add_friend", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        // Sends the register URL with type "1". The url in the response, not registerUrl, is what
        // the QR code encodes and the popup shares.
        request.addParam("url", registerUrl);
        request.addParam("type", "1");
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject json, boolean success) {
                if (success) {
                    shareUrl = JsonUtil.getString(json, "url");
                    shareTitle = JsonUtil.getString(json, "title");
                    shareContent = JsonUtil.getString(json, "content");
                    shareImage = JsonUtil.getString(json, "image");

                    // The popup layout is inflated only to render the share image. It is never
                    // attached to a window here, so it is measured and laid out by hand below.
                    View sharePopup = LayoutInflater.from(getActivity()).inflate(R.layout.share_news_popwnd, null, false);
                    ImageView qrImage = (ImageView)sharePopup.findViewById(R.id.iv_two_code);
                    // A QR code of shareUrl at size 500, with the launcher icon as its logo.
                    Bitmap qrBitmap = QrCodeUtils.createQrCodeWithLogoOfSize(shareUrl, 500, BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
                    qrImage.setImageBitmap(qrBitmap);

                    DisplayMetrics dm = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                    // Lays out the detached view at the screen's pixel size so its children have
                    // real dimensions before they are drawn into an image.
                    PopupUtil.layoutView(sharePopup, dm.widthPixels, dm.heightPixels);

                    final LinearLayout share_pic = (LinearLayout)sharePopup.findViewById(R.id.ll_sharePic);
                    // Saving runs off the UI thread, so sharePic keeps its earlier value, null the
                    // first time, until run finishes.
                    new Thread() {
                        @Override
                        public void run() {
                            sharePic = PopupUtil.saveViewToImage(share_pic, "wkb");
                        }
                    }.start();
                } else {
                    ToastUtil.show(getActivity(), HttpRequest2.getErrorMessage(json, msg, "未知错误"));
                }
            }

            @Override
            public boolean isValid() {
                return InviteFriendFragment.this.isActive();
            }
        });
    }

    private void loadInviteLog() {
        String url = String.format("%s/mining/invite_friend_log", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject json, boolean success) {
                // The values stay null on failure, and the checks below then leave the current
                // text alone. An empty string is skipped the same way.
                String totalGold = null;
                String firstLevel = null;
                String secondLevel = null;
                if (success) {
                    totalGold = JsonUtil.getString(json, "receive_total_gold");
                    firstLevel = JsonUtil.getString(json, "first_level_count");
                    secondLevel = JsonUtil.getString(json, "second_level_count");
                } else {
                    ToastUtil.show(getActivity(), HttpRequest2.getErrorMessage(json, msg, "未知错误"));
                }
                if (totalGold != null && totalGold.length() > 0) {
                    totalGoldText.setText(totalGold);
                }
                if (firstLevel != null && firstLevel.length() > 0) {
                    firstLevelText.setText(firstLevel);
                }
                if (secondLevel != null && secondLevel.length() > 0) {
                    secondLevelText.setText(secondLevel);
                }
            }

            @Override
            public boolean isValid() {
                return InviteFriendFragment.this.isActive();
            }
        });
    }

    private void showTitle() {
        final TitleBar title_bar = new TitleBar(getActivity());
        title_bar.setTitle("邀请好友获利");
        title_bar.showBackButton();
        title_bar.setRightVisible(false);
        // Unlike the other screens' title bars, this one also hides its background.
        title_bar.hideBackground();
    }

    private void initViews(View view) {
        TextView createText = (TextView) view.findViewById(R.id.tv_create_share_pic);
        createText.setOnClickListener(this);

        totalGoldText = (TextView) view.findViewById(R.id.tv_receive_total_gold);
        firstLevelText = (TextView) view.findViewById(R.id.tv_first_level_count);
        secondLevelText = (TextView) view.findViewById(R.id.tv_second_level_count);
    }

    @Override
    public void onReload(int type) {
        showTitle();
    }
}
