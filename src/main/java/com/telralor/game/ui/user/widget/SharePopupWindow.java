/*
 * Popup with four share targets and a close button, showing a QR code of the given content with
 * the launcher icon at its centre. A tap on a target hands the image file at the stored path to
 * ShareUtils for that platform. The callbacks record each stage under statKey through
 * ShareStatistics, show a toast for the outcome and close the popup. A cancel reported for QQ or
 * QZone shows no toast.
 */
package com.telralor.game.ui.user.widget;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.ui.share.ShareStatistics;
import com.telralor.game.ui.component.BasePopupWindow;
import com.telralor.game.ui.component.PopupCallbacks.ShareCallbackListener;
import com.telralor.game.wakuang.R;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;

public class SharePopupWindow extends BasePopupWindow implements View.OnClickListener {
    private String shareUrl;
    private ShareCallbackListener callback;
    private final String qrContent;
    private final String statKey;

    /**
     * url is a local image file path, not a web link: shareTo wraps it with ShareMedia.ofFile.
     */
    public SharePopupWindow(Context context, String url, String content, String statKey, ShareCallbackListener cb) {
        super(context);
        this.context = context;
        this.shareUrl = url;
        this.callback = cb;
        this.qrContent = content;
        this.statKey = statKey;
    }

    @Override
    protected View createContentView(LayoutInflater inflater) {
        View contentView = inflater.inflate(R.layout.share_four_popwnd, null, false);

        LinearLayout ll_share_wx = contentView.findViewById(R.id.ll_share_wx);
        LinearLayout ll_share_wx_circle = contentView.findViewById(R.id.ll_share_wxcircle);
        LinearLayout ll_share_qq = contentView.findViewById(R.id.ll_share_qq);
        LinearLayout ll_share_qzone = contentView.findViewById(R.id.ll_share_qzone);

        ll_share_wx.setOnClickListener(this);
        ll_share_wx_circle.setOnClickListener(this);
        ll_share_qq.setOnClickListener(this);
        ll_share_qzone.setOnClickListener(this);

        //二维码显示
        ImageView iv_two_code_shwo = contentView.findViewById(R.id.iv_two_code_shwo);
        // Built at 500 px with the app icon as logo, so the code uses error correction level H and
        // a logo about 100 px square.
        iv_two_code_shwo.setImageBitmap(QrCodeUtils.createQrCodeWithLogoOfSize(qrContent, 500, BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher)));

        LinearLayout ll_close_share = contentView.findViewById(R.id.ll_close_share);
        ll_close_share.setOnClickListener(this);

        return contentView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //微信分享
            case R.id.ll_share_wx:
                shareTo(SHARE_MEDIA.WEIXIN);
                break;
            //微信朋友圈分享
            case R.id.ll_share_wxcircle:
                shareTo(SHARE_MEDIA.WEIXIN_CIRCLE);
                break;
            //QQ分享
            case R.id.ll_share_qq:
                shareTo(SHARE_MEDIA.QQ);
                break;
            //QQ空间分享
            case R.id.ll_share_qzone:
                shareTo(SHARE_MEDIA.QZONE);
                break;
            case R.id.ll_close_share:
                dismiss();
                break;

        }
    }

    private void shareTo(SHARE_MEDIA platform) {
        // Empty title, description and link mean ShareUtils attaches no web card, so only the
        // image is shared.
        ShareUtils.share(context, platform, "", "", "", ShareUtils.ShareMedia.ofFile(shareUrl), new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
                ShareStatistics.onStart(platform, statKey);
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                ShareStatistics.onResult(platform, statKey);
                ToastUtil.show(context, "分享成功");
                // Success, failure and cancel each dismiss the popup, so one share attempt ends
                // it.
                dismiss();
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                ShareStatistics.onError(platform, statKey);
                ToastUtil.show(context, "分享失败");
                dismiss();
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                ShareStatistics.onCancel(platform, statKey);
                // ShareUtils reports a closed share board as a cancel with a null platform, which
                // still shows a toast here; a cancel reported for QQ or QZone is silent.
                if (platform == null || (platform != SHARE_MEDIA.QQ && platform != SHARE_MEDIA.QZONE)) {
                    ToastUtil.show(context, "分享取消！");
                }
                dismiss();
            }
        });
    }

    public interface PopupCallback {

        void onOpen();

        void onClose();
    }
}
