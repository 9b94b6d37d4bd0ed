/*
 * Gives the screens one place for the account. A single lazily made instance holds the current
 * AccountInfo and creates the LoginManager on the application context when first needed. Every
 * login, logout and status query is passed on to that LoginManager. autoLogin and syncUserData
 * both repeat the stored login, the first only while it is still valid, and clearLoginState wipes
 * just the session fields of the account kept here.
 */
package com.telralor.game.account;

import com.telralor.game.GameApp;
import com.telralor.game.logic.user.AccountInfo;
import com.telralor.game.login.LoginCallbacks;
import com.telralor.game.login.LoginManager;

/**
 * The player's account: who is logged in, and the ways to log in and out.
 */
public class UserManager {
    private static UserManager instance;

    private final AccountInfo accountInfo = new AccountInfo();
    private LoginManager loginManager;

    /**
     * synchronized so two threads asking at once still share one instance.
     */
    public static synchronized UserManager getInstance() {
        if (instance == null) {
            instance = new UserManager();
        }
        return instance;
    }

    /**
     * The current account, filled in place by each login.
     */
    public AccountInfo getAccountInfo() {
        return accountInfo;
    }

    public LoginManager getLoginManager() {
        // Made on first use with GameApp's instance, so it must not be asked for before
        // GameApp.onCreate.
        if (loginManager == null) {
            loginManager = new LoginManager(GameApp.getInstance());
        }
        return loginManager;
    }

    /**
     * Auto-login is allowed; no setting of the app turns it off.
     */
    public boolean isAutoLoginEnabled() {
        return true;
    }

    public boolean isLoggedIn() {
        return getLoginManager().isLoggedIn();
    }

    /**
     * A login is stored that autoLogin can repeat.
     */
    public boolean hasSavedAccount() {
        // An empty stored account id means there is no saved login.
        return getLoginManager().getAccountId().length() > 0;
    }

    public void login(String accountId, String passwordHash, LoginCallbacks.LoginCallback callback) {
        getLoginManager().loginWithPassword(accountId, passwordHash, callback);
    }

    /**
     * Logs in again with the stored key while auto-login is valid; otherwise the callback hears of
     * the failure at once.
     */
    public void autoLogin(LoginCallbacks.LoginCallback callback) {
        if (getLoginManager().isAutoLoginValid()) {
            getLoginManager().loginWithStoredKey(callback);
        } else {
            // Called before this method returns, with no account and an empty message.
            callback.onLoginResult(false, null, "");
        }
    }

    /**
     * Forgets the logged-in account in memory; the requests that follow carry no session.
     */
    public void clearLoginState() {
        // The other fields, such as nickname, stay as they were until the next login fills them.
        accountInfo.uuid = "";
        accountInfo.userId = "";
        accountInfo.sessionId = "";
    }

    /**
     * Fetches the account's data again with the stored login; the callback gets 0 when it came.
     */
    public void syncUserData(final LoginCallbacks.ResultCallback callback) {
        getLoginManager().loginWithStoredKey(new LoginCallbacks.LoginCallback() {
            @Override
            public void onLoginResult(boolean ok, AccountInfo account, String msg) {
                // Only the outcome is passed on, 0 for success and 1 for any failure; the account
                // and message are dropped.
                callback.onResult(ok ? 0 : 1);
            }
        });
    }

    public void logout(LoginCallbacks.ResultCallback callback) {
        getLoginManager().logoutUser(callback);
    }
}
