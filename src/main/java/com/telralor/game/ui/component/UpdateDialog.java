/*
 * Builds a two-button alert once, in the constructor, and shows it on demand; each button reports
 * to the UpdateCallback, with onConfirm for 更新 and onCancel for 取消.
 */
package com.telralor.game.ui.component;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/**
 * Asks the player to update the app: 更新 or 取消.
 */
public class UpdateDialog {
    private final AlertDialog.Builder builder;

    public UpdateDialog(Activity activity, String title, String content, final UpdateCallback callback) {
        // Because the dialog is not cancelable, back and outside taps cannot close it. The dialog
        // is never kept, so it ends only through one of the two buttons, and each of them reaches
        // the callback.
        builder = new AlertDialog.Builder(activity).setTitle(title).setMessage(content).setCancelable(false)
                .setPositiveButton("更新", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onConfirm();
                    }
                })
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        callback.onCancel();
                    }
                });
    }

    public void showDialog() {
        // Each call creates and shows a new dialog from the same builder.
        builder.show();
    }

    public interface UpdateCallback {
        void onCancel();

        void onConfirm();
    }
}
