/*
 * Keeps what a start of the app still has to show. welcomePending and preloadStarted live in
 * memory on the one instance GameApp holds, so they reset with the process. The guide's shown mark
 * is kept in LocalStore across starts, and GameApp.prepareLaunch raises welcomePending for each
 * launcher start.
 */
package com.telralor.game.launch.welcome;

import com.telralor.game.LocalStore;

/**
 * What this start of the app shows before the main screen: the splash, and on the very first
 * start the guide, once per start; the preload runs once per process.
 */
public class SplashSettings {
    /**
     * Stored as "1" once the guide has been seen; clearing the app's data brings the guide back.
     */
    private static final String GUIDE_SHOWN_KEY = "guide_shown";

    private boolean welcomePending;
    private boolean preloadStarted;

    public boolean isWelcomePending() {
        return welcomePending;
    }

    public void setWelcomePending(boolean pending) {
        welcomePending = pending;
    }

    /**
     * True until the guide has been shown once on this device.
     */
    public boolean isGuidePending() {
        // Any value but "1", including none, leaves the guide pending.
        return !"1".equals(LocalStore.get(GUIDE_SHOWN_KEY));
    }

    public void markGuideShown() {
        LocalStore.put(GUIDE_SHOWN_KEY, "1");
    }

    public boolean isPreloadStarted() {
        return preloadStarted;
    }

    public void setPreloadStarted(boolean started) {
        preloadStarted = started;
    }

    /**
     * The splash picture set for this app, or null for the default one; none is set here.
     */
    public SplashInfo getSplashInfo() {
        return null;
    }

    public static class SplashInfo {
        public String imagePath = "";
        public String linkUrl = "";
        public int durationMs;
    }
}
