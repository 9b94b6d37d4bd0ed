/*
 * Plain holder of the current account's fields, all starting as empty text so readers need not
 * check for null. UserManager owns the one instance, and its clearLoginState empties the session
 * fields.
 */
package com.telralor.game.logic.user;

/**
 * The logged-in account, as the login reply describes it.
 */
public class AccountInfo {
    public String uuid = "";
    public String userId = "";
    public String sessionId = "";
    public String expireDate = "";
    public String userTips = "";
    public String nickname = "";
    public String webName = "";
    public String realName = "";
    private String accountId = "";
    private String password = "";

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

    /**
     * The account's phone number: players log in with it as their user id.
     */
    public String getPhone() {
        // Returns userId itself, so it is empty whenever userId is, such as after
        // UserManager.clearLoginState.
        return userId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
