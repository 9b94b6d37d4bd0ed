/*
 * Plain holder of the stored login state, read and written only through its getters and setters,
 * with no checks or logic of its own. A new object reads false for auto-login, 0 for the time and
 * null for every string until it is set.
 */
package com.telralor.game.login;

/**
 * The stored login: whether to log in again by itself, with what account, key and session.
 */
public class LoginInfo {
    private boolean autoLogin;
    private String accountId;
    private String password;
    private long lastLoginTime;
    private String sessionId;
    private String key;

    public boolean isAutoLogin() {
        return autoLogin;
    }

    public void setAutoLogin(boolean autoLogin) {
        this.autoLogin = autoLogin;
    }

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public long getLastLoginTime() {
        return lastLoginTime;
    }

    public void setLastLoginTime(long lastLoginTime) {
        this.lastLoginTime = lastLoginTime;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
