/*
 * Builds and opens a Umeng share action for one platform with an image and an optional web link.
 * share turns the ShareMedia into a UMImage, supplies toast-only callbacks when none are given,
 * attaches a UMWeb card when a URL is present, and opens the share board with a dismiss hook.
 * ShareMedia records whether the image comes from a URL, a drawable resource or a file path and is
 * converted only at share time.
 */
package com.telralor.game.ui.user.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.BitmapFactory;
import android.widget.PopupWindow;

import com.telralor.game.chongnengbase.ToastUtil;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

public class ShareUtils {


    public static void share(final Context context, SHARE_MEDIA platform, String title, String desc, String url, ShareMedia shareMedia, final UMShareListener listener) {
        // For WeChat Moments the title carries the description too: title "A" and desc "B" become
        // "A-B".
        if (platform == SHARE_MEDIA.WEIXIN_CIRCLE) {
            title = title + "-" + desc;
        }
        UMImage image = ShareMedia.toUmengMedia(context, shareMedia);
        // A null listener gets the default toasts; a supplied listener replaces them completely.
        UMShareListener listenerWrapper = listener == null ? new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA platform) {
            }

            @Override
            public void onResult(SHARE_MEDIA platform) {
                ToastUtil.show(context, "分享成功");
            }

            @Override
            public void onError(SHARE_MEDIA platform, Throwable t) {
                ToastUtil.show(context, "分享失败！");
            }

            @Override
            public void onCancel(SHARE_MEDIA platform) {
                ToastUtil.show(context, "分享取消！");
            }
        } : listener;

        // The context is cast, so it must be an Activity or this throws ClassCastException.
        ShareAction umShareAction = new ShareAction((Activity) context)
                .setPlatform(platform)
                .setCallback(listenerWrapper)
                .withText(desc)
                .withMedia(image);
        // A null or empty URL skips the web card, so only the image and text are shared.
        if (url != null && url.length() > 0) {
            UMWeb web = new UMWeb(url);
            web.setTitle(title);
            web.setThumb(image);
            web.setDescription(desc);
            umShareAction.withMedia(web);
        }

        ShareBoardConfig boardConfig = new ShareBoardConfig();
        boardConfig.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // Only a caller-supplied listener is told, through onCancel with a null platform;
                // the default toast listener gets nothing when the board closes.
                if (listener != null) {
                    listener.onCancel(null);
                }
            }
        });
        umShareAction.open(boardConfig);
    }

    public static class ShareMedia {
        private String data;
        private int resId;
        /**
         * 0 means URL, 1 drawable resource and 2 file path; only the three factories below set it.
         */
        private int type;

        private ShareMedia() {
        }

        public static ShareMedia ofUrl(String imgUrl) {
            ShareMedia m = new ShareMedia();
            m.type = 0;
            m.data = imgUrl;
            return m;
        }

        public static ShareMedia ofResource(int imgResId) {
            ShareMedia m = new ShareMedia();
            m.type = 1;
            m.resId = imgResId;
            return m;
        }

        public static ShareMedia ofFile(String imgFile) {
            ShareMedia m = new ShareMedia();
            m.type = 2;
            m.data = imgFile;
            return m;
        }

        /**
         * A null ShareMedia or an unknown type yields a null image; file and resource images are
         * decoded into bitmaps here, on the calling thread.
         */
        static UMImage toUmengMedia(Context context, ShareMedia m) {
            UMImage image = null;
            if (m != null) {
                if (m.type == 0) {
                    image = new UMImage(context, m.data);
                } else if (m.type == 1) {
                    image = new UMImage(context, BitmapFactory.decodeResource(context.getResources(), m.resId));
                } else if (m.type == 2) {
                    image = new UMImage(context, BitmapFactory.decodeFile(m.data));
                }
            }
            return image;
        }
    }

}
