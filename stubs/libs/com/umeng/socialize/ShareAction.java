package com.umeng.socialize;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the umeng share SDK's ShareAction (a sharing service: not rebuilt here). share()
 * reaches no platform: it tells the listener onStart and then onResult, and keeps the share in
 * SHARED so that a test can read what was shared. open() is the share board: with a platform set
 * it shares to it; without one it lists the platforms, and closing it without a choice calls the
 * board's dismiss listener.
 */
public class ShareAction {
    /** Every share made, oldest first. */
    public static final List<ShareAction> SHARED = new ArrayList<ShareAction>();

    private final Activity activity;
    public SHARE_MEDIA platform;
    public String text;
    public UMImage image;
    public UMWeb web;
    private UMShareListener listener;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    /**
     * Always reports success: unlike the SDK, onError and onCancel are never called.
     */
    public void share() {
        SHARED.add(this);
        listener.onStart(platform);
        listener.onResult(platform);
    }

    public void open(final ShareBoardConfig config) {
        if (platform != null) {
            share();
            return;
        }
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Lists every SHARE_MEDIA value, where the SDK's board shows the platforms given
                // to setDisplayList.
                final SHARE_MEDIA[] platforms = SHARE_MEDIA.values();
                String[] names = new String[platforms.length];
                for (int i = 0; i < platforms.length; i++) {
                    names[i] = platforms[i].name();
                }
                new AlertDialog.Builder(activity)
                        .setItems(names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                platform = platforms[which];
                                share();
                            }
                        })
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                if (platform == null && config.dismissListener != null) {
                                    config.dismissListener.onDismiss();
                                }
                            }
                        })
                        .show();
            }
        });
    }
}
