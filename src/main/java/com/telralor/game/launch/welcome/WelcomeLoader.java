/*
 * Runs launch-time login work once per launch and reports to a WelcomeCallback: it auto-logs in a
 * saved account, or reports at once when none is saved. If preloading has already started, it
 * returns without calling back.
 */
package com.telralor.game.launch.welcome;

import android.support.annotation.Nullable;

import com.telralor.game.GameApp;
import com.telralor.game.account.UserManager;
import com.telralor.game.login.LoginCallbacks;
import com.telralor.game.logic.user.AccountInfo;

public class WelcomeLoader {

    WelcomeCallback callback = null;

    public WelcomeLoader() {

    }

    public void start(WelcomeCallback welcomeCallback) {
        callback = welcomeCallback;

        startLoading();
    }

    private void startLoading() {
        loadData();
    }

    private void loadData() {

        if (GameApp.getLaunchSettings().isPreloadStarted()) {

            return;
        }

        // The flag is set before any login, so a second loader started meanwhile returns early.
        GameApp.getLaunchSettings().setPreloadStarted(true);

        if (UserManager.getInstance().hasSavedAccount()) {
            UserManager.getInstance().autoLogin(new LoginCallbacks.LoginCallback() {
                @Override
                public void onLoginResult(boolean ok, @Nullable AccountInfo account, @Nullable String errMsg) {
                    // onReady follows the login whatever its result; isActive gates it so a screen
                    // that is no longer active is not called.
                    if (callback != null && callback.isActive()) {
                        callback.onReady();
                    }
                }
            });
        } else {
            if (callback != null && callback.isActive()) {
                callback.onReady();
            }
        }
    }

}
