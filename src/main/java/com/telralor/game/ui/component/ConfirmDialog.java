/*
 * Builds an AlertDialog once, in the constructor, with OK and Cancel buttons that call the
 * callback's onConfirm or onCancel; show then displays that same dialog.
 */
package com.telralor.game.ui.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.View;

/**
 * Asks a yes-or-no question and tells the callback the answer.
 */
public class ConfirmDialog {
    private final AlertDialog dialog;

    public ConfirmDialog(Activity activity, String message, final ConfirmCallback callback) {
        // The dialog closes itself after either button, and closing it with the back key calls
        // neither method.
        dialog = new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface d, int which) {
                        callback.onCancel();
                    }
                })
                .create();
    }

    /**
     * Shows the question over the screen that holds anchor.
     */
    public void show(View anchor) {
        // The dialog appears over the activity passed to the constructor.
        dialog.show();
    }

    public interface ConfirmCallback {
        void onConfirm();

        void onCancel();
    }
}
