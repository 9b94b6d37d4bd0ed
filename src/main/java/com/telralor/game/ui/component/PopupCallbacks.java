/*
 * Holds callback interfaces for pop-ups; ShareCallbackListener is told whether a share succeeded
 * or was cancelled.
 */
package com.telralor.game.ui.component;

/**
 * Callbacks of the pop-ups.
 */
public class PopupCallbacks {

    /**
     * Told how a share from a share pop-up ended.
     */
    public interface ShareCallbackListener {
        void onSuccess();

        void onCancel();
    }
}
