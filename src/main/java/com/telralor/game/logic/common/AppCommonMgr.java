package com.telralor.game.logic.common;

/**
 * The app's shared callbacks.
 */
public class AppCommonMgr {

    /**
     * What a page tells the part that opened it; the scan page holds none.
     */
    public interface AppCallback {
    }
}
