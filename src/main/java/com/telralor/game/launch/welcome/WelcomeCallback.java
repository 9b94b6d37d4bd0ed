/*
 * Lets WelcomeLoader report readiness only to a still-active listener.
 */
package com.telralor.game.launch.welcome;

/**
 * 引导页面回调
 */

public interface WelcomeCallback {

    public void onReady();

    public boolean isActive();
}
