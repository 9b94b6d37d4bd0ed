package com.telralor.game.ui.component;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * A pop-up over the whole screen, on a dimmed background, showing the view of createContentView.
 */
public abstract class BasePopupWindow {
    protected Context context;
    private PopupWindow window;

    public BasePopupWindow(Context context) {
        this.context = context;
    }

    protected abstract View createContentView(LayoutInflater inflater);

    /**
     * Shows the pop-up over the window that holds anchor.
     */
    public void show(View anchor) {
        window = new PopupWindow(createContentView(LayoutInflater.from(context)),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        window.setBackgroundDrawable(new ColorDrawable(0x99000000));
        window.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    public void dismiss() {
        if (window != null) {
            window.dismiss();
        }
    }
}
