/*
 * Wraps a PopupWindow: show asks the subclass for its content view, puts it in a focusable
 * full-screen window over a translucent background and centers it on anchor's window, and dismiss
 * closes it. Closing by any route is forwarded to the dismiss listener with an event naming this
 * popup.
 */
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
    private PopupDismissListener dismissListener;

    public BasePopupWindow(Context context) {
        this.context = context;
    }

    protected abstract View createContentView(LayoutInflater inflater);

    /**
     * Shows the pop-up over the window that holds anchor.
     */
    public void show(View anchor) {
        // A new window and content view are built on each show, and dismiss closes only the latest
        // one.
        window = new PopupWindow(createContentView(LayoutInflater.from(context)),
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        window.setBackgroundDrawable(new ColorDrawable(0x99000000));
        window.setOnDismissListener(new PopupWindow.OnDismissListener() {
            @Override
            public void onDismiss() {
                // The listener is read when the popup closes, so one set after show still hears
                // it.
                if (dismissListener != null) {
                    dismissListener.onDismiss(new PopupDismissEvent(BasePopupWindow.this));
                }
            }
        });
        window.showAtLocation(anchor, Gravity.CENTER, 0, 0);
    }

    /**
     * Called by a subclass before it builds its view; the window needs nothing more here.
     */
    protected void setupWindow() {
    }

    /**
     * The listener hears when the pop-up closes.
     */
    public void setDismissListener(PopupDismissListener listener) {
        dismissListener = listener;
    }

    public interface PopupDismissListener {
        void onDismiss(PopupDismissEvent e);
    }

    public static class PopupDismissEvent {
        public final BasePopupWindow popup;

        PopupDismissEvent(BasePopupWindow popup) {
            this.popup = popup;
        }
    }

    public void dismiss() {
        // Before the first show there is no window and nothing happens.
        if (window != null) {
            window.dismiss();
        }
    }
}
