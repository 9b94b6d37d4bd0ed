package com.umeng.socialize.shareboard;

import android.widget.PopupWindow;

/**
 * Stand-in for the umeng share SDK's share board settings (see ShareAction.open).
 */
public class ShareBoardConfig {
    public PopupWindow.OnDismissListener dismissListener;

    public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
        dismissListener = listener;
    }
}
