/*
 * Builds the screen for gaining mining power, with an invite-friends row and a public-account row
 * that each open their own fragment. On creation it asks the server whether the public-account
 * task is done and shows either a finished badge or the reward label. A second chain,
 * loadRegisterUrl then addFriend, fetches a register URL, posts it back, renders a QR code into an
 * off-screen popup and saves that view as an image whose path replaces sharePicPath. The network
 * callbacks report validity from isActive(), and share wraps the share library call with
 * statistics hooks.
 */
package com.telralor.game.ui.user.home;

import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.ui.share.ShareStatistics;
import com.telralor.game.ui.user.mine.InviteFriendFragment;
import com.telralor.game.ui.user.widget.PopupUtil;
import com.telralor.game.ui.user.widget.QrCodeUtils;
import com.telralor.game.ui.user.widget.ShareUtils;
import com.telralor.game.wakuang.R;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

import org.json.JSONObject;

/**
 * 任务界面
 */

public class TaskFragment extends FragmentRoot implements View.OnClickListener{

    /**
     * Intent extra key whose value seeds sharePicPath in createView.
     */
    public static String imgPathKey = "imgPath";

    /**
     * Kept from createView for GridAdapter, which inflates its cells with it.
     */
    private LayoutInflater inflater;
    /**
     * Status label for the public-account task, filled and made visible by loadPublicStatus's
     * callback.
     */
    private TextView gongzhongNumView;
    /**
     * Starts as the intent extra, which is null when absent, and is replaced by the path of the
     * image saved in addFriend.
     */
    private String sharePicPath;
    /**
     * Set by loadRegisterUrl's success branch and sent as the "url" parameter by addFriend.
     */
    private String registerUrl;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle
            savedInstanceState) {
        this.inflater = inflater;
        View rootView = null;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_task, null);
        }
        sharePicPath = getActivity().getIntent().getStringExtra(imgPathKey);

        // bindViews must run before loadPublicStatus, because the status callback writes to
        // gongzhongNumView, which bindViews assigns.
        initTitleBar();
        bindViews(rootView);
        loadPublicStatus();
        return rootView;
    }

    private void loadPublicStatus() {
        String url = String.format("%s/mining/is_add_public", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject data, boolean success) {
                // Success means the task is already finished and shows the finished badge. Any
                // other outcome shows the "+10" power offer with the normal button background.
                if (success) {
                    gongzhongNumView.setText("已完成");
                    gongzhongNumView.setBackgroundResource(R.drawable.btn_wk_shape_finish);
                } else {
                    gongzhongNumView.setText("+10算力");
                    gongzhongNumView.setBackgroundResource(R.drawable.btn_wk_shape);
                }
                gongzhongNumView.setVisibility(View.VISIBLE);
            }

            // Validity follows whether the fragment is still active, the same rule used by every
            // request callback in this class.
            @Override
            public boolean isValid() {
                return TaskFragment.this.isActive();
            }
        });
    }

    private void bindViews(View view) {
        TextView friendNumTv = (TextView)view.findViewById(R.id.tv_invite_friends);
        // The fragment itself handles both rows, and onClick tells them apart by view id.
        View.OnClickListener listener = this;
        LinearLayout inviteFriendBtn = (LinearLayout) view.findViewById(R.id.ll_invite_friends);
        inviteFriendBtn.setOnClickListener(listener);
        LinearLayout publicAccountBtn = view.findViewById(R.id.ll_gongzonghao);
        publicAccountBtn.setOnClickListener(listener);

        gongzhongNumView = (TextView)view.findViewById(R.id.tv_gongzhong_show_num);
    }

    @Override
    public void onClick(View v)
    {
        // Each click creates a fresh fragment instance; clicks on any other view id match no case
        // and do nothing.
        FragmentRoot frag = null;
        switch (v.getId()) {
            case R.id.ll_invite_friends:
                frag = new InviteFriendFragment();
                FragmentNavigator.startFragment(this, frag, 0, false);
                break;
            case R.id.ll_gongzonghao:
                frag = new GongZonghaoFragment();
                FragmentNavigator.startFragment(this, frag, 0, false);
                break;
        }
    }

    /**
     * First step of the invite chain. On success it stores the returned "url" and calls addFriend,
     * which reads registerUrl. On failure it shows the server's error message, or the fallback
     * "未知错误" when none can be taken from the response.
     */
    private void loadRegisterUrl() {
        String url = String.format("%s/Mining/get_register_url", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject data, boolean success) {
                if (success) {
                    registerUrl = JsonUtil.getString(data, "url");
                    addFriend();
                } else {
                    ToastUtil.show(getActivity(), HttpRequest2.getErrorMessage(data, msg, "未知错误"));
                }
            }

            @Override
            public boolean isValid() {
                return TaskFragment.this.isActive();
            }
        });
    }

    /**
     * Sends registerUrl with type "1". On success it draws a 500-pixel QR code of the returned
     * "url" with the launcher icon as its logo into a popup view that is never shown, then saves
     * part of that view as an image.
     */
    private void addFriend() {
        String url = String.format("%s/mining/add_friend", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        request.addParam("url", registerUrl);
        request.addParam("type", "1");

        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject data, boolean success) {
                if (success) {

                    String regUrl = JsonUtil.getString(data, "url");
                    String title = JsonUtil.getString(data, "title");
                    String content = JsonUtil.getString(data, "content");
                    String image = JsonUtil.getString(data, "image");

                    View popView =
                            LayoutInflater.from(getActivity()).inflate(R.layout.share_news_popwnd, null, false);
                    ((ImageView) popView.findViewById(R.id.iv_two_code)).setImageBitmap(
                            QrCodeUtils.createQrCodeWithLogoOfSize(regUrl, 500,
                                    BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher)));

                    // The popup is inflated without a parent, so it is laid out here against the
                    // full screen width and height in pixels before it is captured.
                    DisplayMetrics dm = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                    PopupUtil.layoutView(popView, dm.widthPixels, dm.heightPixels);
                    final LinearLayout sharePicLayout = (LinearLayout) popView.findViewById(R.id.ll_sharePic);
                    Runnable runnable = new Runnable() {
                        @Override
                        public void run() {
                            sharePicPath = PopupUtil.saveViewToImage(sharePicLayout, "wkb");
                        }
                    };
                    // The no-argument Handler binds to the current thread's looper, so the capture
                    // runs in a later message, after this layout pass has finished.
                    Handler handler = new Handler(); // 创建Handler对象
                    handler.post(runnable);
                } else {
                    ToastUtil.show(getActivity(), HttpRequest2.getErrorMessage(data, msg, "未知错误"));
                }
            }

            @Override
            public boolean isValid() {
                return TaskFragment.this.isActive();
            }
        });
    }

    /**
     * The platform string must exactly match a SHARE_MEDIA constant name; otherwise valueOf throws
     * IllegalArgumentException before any share starts.
     */
    private void share(String url, String title, String content, String platform) {
        ShareUtils.share(getActivity(), SHARE_MEDIA.valueOf(platform), title, content,
                url, null, new UMShareListener() {

                    @Override
                    public void onStart(SHARE_MEDIA media) {
                        if (media != null) {
                            ShareStatistics.onStart(media, "2");
                        }

                    }

                    @Override
                    public void onResult(SHARE_MEDIA media) {
                        if (media != null) {
                            ShareStatistics.onResult(media, "2");
                        }
                        // The success toast is shown even when media is null; only the statistics
                        // call is skipped.
                        ToastUtil.show(getActivity(), "分享成功");
                    }

                    @Override
                    public void onError(SHARE_MEDIA media, Throwable error) {
                        if (media != null) {
                            ShareStatistics.onError(media, "2");
                        }
                        ToastUtil.show(getActivity(), "分享失败！");
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA media) {
                        ShareStatistics.onCancel(media, "2");
                    }
                }
        );
    }

    /**
     * Builds a new TitleBar on each call, and onReload calls it again so the title and back button
     * are set once more after a reload.
     */
    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("增加算力");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }



    /**
     * Empty holder attached to each grid cell through setTag.
     */
    public class GridItemTag {

    }

    /**
     * Always reports exactly 4 cells. getItem returns null and every id is 0. It uses the inflater
     * saved in createView, so it only works after that method has run.
     */
    class GridAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return 4;
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            GridItemTag tag = null;
            // A cell is inflated only when there is nothing to recycle; a recycled cell gets its
            // existing tag back, and no content is bound in either case.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_grid_task, null);
                tag = new GridItemTag();
                convertView.setTag(tag);
            } else {
                tag = (GridItemTag) convertView.getTag();
            }

            return convertView;
        }
    }

    @Override
    public void onReload(int type) {
        initTitleBar();
    }
}
