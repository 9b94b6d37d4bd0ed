/*
 * Manages a user's login session. It runs server logins by password, verification code, session id
 * or stored key, keeps the last login in private SharedPreferences, and keeps a short list of
 * recent accounts through an ORMLite DAO. Every login goes through one LoginRequest. Its success
 * handler fills the shared AccountInfo, writes the new login record and account row, sets the
 * state to LOGIN and then notifies the caller. The in-memory loginInfo is reloaded from
 * preferences after every write, so it mirrors what is on disk. Logout clears the stored record
 * and the once-per-login device upload flag.
 */
package com.telralor.game.login;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;

import com.telralor.game.GameApp;
import com.telralor.game.account.UserManager;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.Md5Util;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.common.BaseModule;
import com.telralor.game.logic.user.AccountInfo;
import com.telralor.game.logic.user.LoginStatus;
import com.telralor.game.logic.user.SignInfo;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.ui.NewLoginActivity;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class LoginManager extends BaseModule {
    /**
     * Name of the private preferences file that holds the last login: the auto-login flag, account
     * id, time, session id and key.
     */
    public static final String PREFS_NAME = "login_ctrl_info";

    public enum LoginState {
        UNKNOWN, LOADING, LOGIN, LOGOUT
    }

    /**
     * This field is never null after construction, because setLoginInfo ends by reloading it from
     * preferences and every save reloads it again.
     */
    private LoginInfo loginInfo = null;
    /**
     * The constructor does not set this field, so it stays null until a login attempt, a logout or
     * a reset assigns it; until then isLoggedIn returns false.
     */
    private LoginState state;
    Dao<AccountEntity, String> accountDao;

    // 列位置
    private HashMap<String, Integer> columnIndexes = null;

    private static final String ACCOUNT_TABLE_NAME = "login_accountinfo";
    private static final String KEY_USER_HEADER = "item_user_header";
    private static final String KEY_ACCOUNT_ID = "item_account_id";
    private static final String KEY_PASSWORD = "item_password";
    private static final String KEY_PASSWORD_LENGTH = "item_password_length";
    private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss zz";

    public LoginManager(Context ctx) {
        super(ctx);

        try {
            accountDao = DbHelper.getInstance(context).getAccountDao();
        } catch (Exception e) {
            e.printStackTrace();
        }

        columnIndexes = new HashMap<String, Integer>();
        // Passing null saves nothing and only loads the stored login, so loginInfo holds the last
        // saved record from the start.
        this.setLoginInfo(null);

        // The status is 0 here; logins set it to 1 and logouts set it to 2.
        LoginStatus.setStatus(0);
    }

    /**
     * A non-null record is saved first and then reloaded from preferences. The reloaded copy is
     * kept, not the argument, so its password is empty because saving removes that key.
     */
    public void setLoginInfo(LoginInfo loginInfo) {
        this.loginInfo = loginInfo;

        if (this.loginInfo != null) {
            this.saveLoginInfo(loginInfo);
        }

        this.loginInfo = this.readLoginInfo();
    }

    /**
     * Auto-login is valid only when it is enabled globally, the stored record has its auto-login
     * flag set, and the last login is at most 30 whole days old.
     */
    public boolean isAutoLoginValid() {
        boolean bValid = false;

        if (!UserManager.getInstance().isAutoLoginEnabled()) {
            bValid = false;
        } else {
            Long lNow = System.currentTimeMillis();
            Long lLastLogin = this.loginInfo.getLastLoginTime();
            // Integer division floors the age. For example, 30 days and 23 hours gives 30 and
            // passes, while 31 days gives 31 and fails. A cleared record with time 0 gives a huge
            // age and fails.
            Long lDays = (lNow - lLastLogin) / (1000 * 3600 * 24);
            if (lDays <= 30) {
                bValid = this.loginInfo.isAutoLogin();
            } else {
                bValid = false;
            }
        }

        return bValid;
    }

    public String getAccountId() {
        return this.loginInfo.getAccountId();
    }

    public String getPassword() {
        return this.loginInfo.getPassword();
    }

    public String getSessionId() {
        return this.loginInfo.getSessionId();
    }

    public String getLastPassword() {
        return this.loginInfo.getPassword();
    }

    public int getIndex(String key) {
        return this.columnIndexes.containsKey(key) ? this.columnIndexes.get(key) : -1;
    }

    public boolean isLoggedIn() {
        return this.state == LoginState.LOGIN;
    }

    public LoginState getState() {
        return this.state;
    }

    // 开始加载保存的账号的异步操作(查询数据库)
    public void loadSavedAccounts(LoginCallbacks.AccountCallback callback) {
        // The callback goes in as the execute argument and is picked up in the background step as
        // params[0]. With a null callback the rows are still loaded, but nobody is told.
        new QueryAccountsTask().execute(callback);
    }

    // 开始保存账号的异步操作(向数据库写入)
    public void saveAccount(AccountEntity account, LoginCallbacks.AccountCallback callback) {
        new SaveAccountTask().start(account, callback);
    }

    // 开始删除一个账号的异步操作(需要账号id)
    public void deleteAccount(String accountId, LoginCallbacks.AccountCallback callback) {
        new DeleteAccountTask().start(accountId, callback);
    }

    /**
     * Flattens one entity into a map keyed by the item keys, which is the row format handed to
     * AccountCallback.onQueried.
     */
    private void addAccountToList(ArrayList<HashMap<String, Object>> listData, AccountEntity entity) {
        HashMap<String, Object> map = new HashMap<String, Object>();
        map.put(KEY_USER_HEADER, entity.getUserHeader());
        map.put(KEY_ACCOUNT_ID, entity.getAccountId());
        map.put(KEY_PASSWORD, entity.getPassword());

        listData.add(map);
    }

    /**
     * Reads the saved accounts off the main thread and delivers them in onPostExecute, which
     * AsyncTask runs on the main thread.
     */
    private class QueryAccountsTask extends AsyncTask<LoginCallbacks.AccountCallback, Void, ArrayList<HashMap<String, Object>>> {
        LoginCallbacks.AccountCallback callback;

        public QueryAccountsTask() {
            this.callback = null;
        }

        protected ArrayList<HashMap<String, Object>> queryAccounts(LoginCallbacks.AccountCallback... params) {
            this.callback = params[0];

            ArrayList<HashMap<String, Object>> listData = new ArrayList<HashMap<String, Object>>();
            List<AccountEntity> results = new ArrayList<AccountEntity>();
            try {

                // Returns at most 8 accounts, newest timestamp first. The mapper relies on the
                // SELECT column order: it reads account id, password and header by position and
                // ignores password_length and the column names.
                GenericRawResults<AccountEntity> rawEntities = accountDao.queryRaw(
                        "SELECT accountid, password, userheader, password_length FROM "
                                + ACCOUNT_TABLE_NAME
                                + " ORDER BY timestamp DESC limit 8",
                        new RawRowMapper<AccountEntity>() {
                            @Override
                            public AccountEntity mapRow(String[] columnNames, String[] resultColumns) throws SQLException {
                                return mapAccount(columnNames, resultColumns);
                            }

                            public AccountEntity mapAccount(String[] columnNames, String[] resultColumns) throws SQLException {
                                AccountEntity entity = new AccountEntity();
                                entity.setAccountId(resultColumns[0]);
                                entity.setPassword(resultColumns[1]);
                                entity.setUserHeader(resultColumns[2]);
                                return entity;
                            }
                        }
                );
                for (AccountEntity accountEntity : rawEntities) {
                    addAccountToList(listData, accountEntity);
                }
            } catch (Exception e) {
                // A database error is only printed. The rows gathered before it, possibly none,
                // are still returned and delivered to the callback.
                e.printStackTrace();
            }

            return listData;
        }

        @Override
        protected ArrayList<HashMap<String, Object>> doInBackground(LoginCallbacks.AccountCallback... params) {
            return this.queryAccounts(params);
        }

        protected void onQueryDone(ArrayList<HashMap<String, Object>> result) {
            if (this.callback != null) {
                this.callback.onQueried(result);
            }
        }

        @Override
        protected void onPostExecute(ArrayList<HashMap<String, Object>> result) {
            this.onQueryDone(result);
        }
    }

    /**
     * Writes one account row in the background and then reports onSaved. The callback fires even
     * when the write threw, because errors are only printed.
     */
    private class SaveAccountTask extends AsyncTask<Void, Void, Void> {
        LoginCallbacks.AccountCallback callback;
        AccountEntity account;

        public SaveAccountTask() {
            this.callback = null;
        }

        public void start(AccountEntity account, LoginCallbacks.AccountCallback callback) {
            this.account = account;
            this.callback = callback;
            this.execute();
        }

        protected Void runSave(Void... params) {
            try {
                // createOrUpdate inserts or updates the row by its id. Plain create is used when
                // the table check reports the table missing.
                if (accountDao.isTableExists()) {
                    accountDao.createOrUpdate(account);
                } else {
                    accountDao.create(account);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

            try {
                accountDao.countOf();
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onSaveDone(Void result) {
            if (this.callback != null) {
                this.callback.onSaved();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return runSave(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            this.onSaveDone(result);
        }

    }

    /**
     * Deletes the row for one account id in the background, then reports onDeleted whether or not
     * the delete succeeded.
     */
    private class DeleteAccountTask extends AsyncTask<Void, Void, Void> {
        String accountId;
        LoginCallbacks.AccountCallback callback;
        int resultCode;

        public DeleteAccountTask() {
            this.accountId = "";
            this.callback = null;
        }

        public void start(String accId, LoginCallbacks.AccountCallback callback) {
            this.accountId = accId;
            this.callback = callback;
            this.execute();
        }

        protected Void runDelete(Void... params) {
            try {
                accountDao.deleteById(accountId);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        protected void onDeleteDone(Void result) {
            if (this.callback != null) {
                this.callback.onDeleted();
            }
        }

        @Override
        protected Void doInBackground(Void... params) {
            return runDelete(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            this.onDeleteDone(result);
        }
    }

    /**
     * Holds one login attempt. The success handler reads back the account id and password stored
     * here when the server replies, so each attempt needs its own instance.
     */
    private class LoginRequest {
        String accountId;
        String password;
        String unusedText;
        int resultCode;
        LoginCallbacks.LoginCallback callback;

        public LoginRequest() {
            this.accountId = "";
            this.password = "";
            this.resultCode = 0;
            this.unusedText = "";
            this.callback = null;
        }

        public void loginByVcode(String accountId, String vcode, LoginCallbacks.LoginCallback callback) {
            this.accountId = accountId;
            this.password = "";

            String strUrl = HttpRequest2.baseUrl + "/mining/quick_login";
            NamePairsList params = new NamePairsList();
            params.add("vcode", vcode);
            params.add("app_os", "2");
            params.add("app_id", "YOUR_APP_ID");
            this.postLogin(accountId, strUrl, params, callback);
        }

        public void loginBySid(String strAcc, String strSid, LoginCallbacks.LoginCallback callback) {
            // A missing session id fails at once with an empty message. No request is sent and the
            // login state is left unchanged.
            if (strSid == null || strSid.length() == 0) {
                callback.onLoginResult(false, null, "");
                return;
            }

            String strUrl;
            strUrl = HttpRequest2.baseUrl + "/mining/quick_login";
            this.accountId = strAcc;
            this.password = "";
            NamePairsList params = new NamePairsList();
            params.add("sid", strSid);

            this.postLogin(strAcc, strUrl, params, callback);
        }

        /**
         * The password is sent exactly as given, so any encoding is up to the caller. On success
         * it is also set on the shared AccountInfo.
         */
        public void loginByPassword(String strAcc, String strPsw, LoginCallbacks.LoginCallback callback) {
            String strUrl = HttpRequest2.baseUrl + "/mining/login";

            this.accountId = strAcc;
            this.password = strPsw;

            NamePairsList params = new NamePairsList();
            params.add("password", this.password);
            params.add("userid", strAcc);

            this.postLogin(strAcc, strUrl, params, callback);
        }

        public void loginByStoredKey(String strAcc, String strKey, LoginCallbacks.LoginCallback callback) {
            // An empty stored key, as after a reset, fails at once with an empty message and sends
            // nothing.
            if (strKey == null || strKey.length() == 0) {
                callback.onLoginResult(false, null, "");
                return;
            }

            String strUrl = HttpRequest2.baseUrl + "/mining/quick_login";
            // The raw key is never sent. It is wrapped in fixed text and MD5-hashed, and that hash
            // is wrapped and hashed again to make the lk value.
            String keyHash = Md5Util.md5(String.format("KEY_SALT_PREFIX%sKEY_SALT_SUFFIX", strKey));
            String loginKey = Md5Util.md5(String.format("LK_SALT_PREFIX%sLK_SALT_SUFFIX", keyHash));

            this.accountId = strAcc;
            this.password = "";

            NamePairsList params = new NamePairsList();
            params.add("lk", loginKey);

            this.postLogin(strAcc, strUrl, params, callback);
        }

        /**
         * Every login kind ends here. It adds the hashed account id, the plain userid and the
         * source to the caller's params, marks the state LOADING and posts the request.
         */
        private void postLogin(String accountId, String url, NamePairsList params, LoginCallbacks.LoginCallback callback) {
            this.callback = callback;
            state = LoginState.LOADING;

            // post login
            params.add("accid", Md5Util.md5(accountId));
            params.add("userid", accountId);
            params.add("from", "mining");
            new HttpRequest2(url, 0).sendParams(params, new HttpRequest2.ApiCallback() {
                public boolean isValid() {
                    return true;
                }

                public void onResult(Object sender, String msg, JSONObject jdata, boolean bOK) {
                    String errorMsg = HttpRequest2.getErrorMessage(jdata, msg, "未知错误!");
                    // On failure the state falls back to LOGOUT, and the caller gets the text from
                    // HttpRequest2.getErrorMessage, which is given the reply, the message and a
                    // fixed fallback.
                    if (!bOK) {
                        state = LoginState.LOGOUT;
                        notifyResult(false, errorMsg);
                        return;
                    }

                    // The shared AccountInfo from UserManager is updated in place, so other code
                    // holding it sees the new session at once.
                    AccountInfo userInfo = UserManager.getInstance().getAccountInfo();
                    parseUserInfo(jdata, userInfo);
                    userInfo.setAccountId(LoginRequest.this.accountId);
                    userInfo.setPassword(password);

                    // 更新登录信息
                    LoginInfo info = new LoginInfo();
                    // The new record always enables auto-login and stamps the current time. It
                    // also takes the session id parsed above and the lk value from the reply,
                    // which loginWithStoredKey later hashes and sends.
                    info.setAutoLogin(true);
                    info.setAccountId(LoginRequest.this.accountId);
                    info.setPassword(password);
                    info.setLastLoginTime(System.currentTimeMillis());
                    info.setSessionId(userInfo.getSessionId());
                    info.setKey(JsonUtil.getString(jdata, "lk"));
                    saveLoginInfo(info);

                    // 更新账号信息
                    saveAccountInfo(userInfo);

                    // The state is set to LOGIN before the caller is notified, so isLoggedIn is
                    // already true inside the callback. The device upload runs last.
                    state = LoginState.LOGIN;
                    notifyResult(true, msg);

                    // 同步设备信息
                    syncDeviceInfo(userInfo.uuid, true);
                }
            });
        }

        /**
         * Sets the global status to 1 for both outcomes. On success the caller receives the shared
         * AccountInfo; on failure it receives null.
         */
        private void notifyResult(boolean bLoginOK, String text) {
            LoginStatus.setStatus(1);
            if (this.callback != null) {
                if (bLoginOK) {
                    this.callback.onLoginResult(true, UserManager.getInstance().getAccountInfo(), text);
                } else {
                    this.callback.onLoginResult(false, null, text);
                }
            }
        }
    }

    public void loginWithVcode(String accountId, String vcode, LoginCallbacks.LoginCallback callback) {
        LoginRequest req = new LoginRequest();
        req.loginByVcode(accountId, vcode, callback);
    }

    /**
     * Uses the account id and key from the last saved login record. After a reset the key is
     * empty, so this login fails at once.
     */
    public void loginWithStoredKey(LoginCallbacks.LoginCallback callback) {
        LoginRequest req = new LoginRequest();
        req.loginByStoredKey(this.loginInfo.getAccountId(), this.loginInfo.getKey(), callback);
    }

    public void loginWithPassword(String accountId, String password, LoginCallbacks.LoginCallback callback) {
        LoginRequest req = new LoginRequest();
        req.loginByPassword(accountId, password, callback);
    }

    /**
     * Logs out of the mall endpoint. Then, whatever the server answered, it logs back in with the
     * stored key and passes the caller's callback on.
     */
    public void logoutMall(final LoginCallbacks.LoginCallback callback) {
        String strUrl = HttpRequest2.baseUrl + "/mall/index.php/user/logout";
        NamePairsList params = new NamePairsList();
        if (GameApp.deviceId.length() > 0) {
            params.add("device_id", GameApp.deviceId);
        }

        HttpRequest2 request = new HttpRequest2(strUrl, 1);
        request.sendParams(params, new HttpRequest2.ApiCallback() {
            public boolean isValid() {
                return true;
            }

            public void onResult(Object sender, String msg, JSONObject jdata, boolean bOK) {
                loginWithStoredKey(callback);
            }
        });
    }

    /**
     * Calls the server logout, then clears the local login in a LogoutTask even if the request
     * failed.
     */
    public void logoutUser(final LoginCallbacks.ResultCallback callback) {
        String strUrl = HttpRequest2.baseUrl + "/user/logout";

        HttpRequest2 request = new HttpRequest2(strUrl, 1);
        if (GameApp.deviceId.length() > 0) {
            request.addParam("device_id", GameApp.deviceId);
        }
        request.execute(new HttpRequest2.ApiCallback() {
            public boolean isValid() {
                return true;
            }

            public void onResult(Object sender, String msg, JSONObject jdata, boolean bOK) {
                new LogoutTask().start(loginInfo.getAccountId(), callback);
            }

        });
    }

    /**
     * Clears the stored login in the background. Then, on the main thread, it sets the global
     * status to 2, reports resultCode and resets the device upload flag.
     */
    private class LogoutTask extends AsyncTask<Void, Void, Void> {
        String accountId;
        LoginCallbacks.ResultCallback callback;
        int resultCode;

        public LogoutTask() {
            this.accountId = "";
            this.callback = null;
            this.resultCode = 0;
        }

        public void start(String accId, LoginCallbacks.ResultCallback callback) {
            this.accountId = accId;
            this.callback = callback;
            this.execute();
        }

        protected Void runLogout(Void... params) {
            if (this.resultCode == 0) {
                resetLogin(false);
            }

            return null;
        }

        protected void onLogoutDone(Void result) {
            LoginStatus.setStatus(2);

            if (this.callback != null) {
                this.callback.onResult(this.resultCode);
            }

            syncDeviceInfo("", false);
        }

        @Override
        protected Void doInBackground(Void... params) {
            return runLogout(params);
        }

        @Override
        protected void onPostExecute(Void result) {
            onLogoutDone(result);
        }
    }

    /**
     * Sends only when logged in. Because syncDeviceInfo sends at most once per login, repeated
     * calls after a login do nothing.
     */
    public void uploadDeviceInfo() {
        if (getState() == LoginState.LOGIN) {
            syncDeviceInfo(UserManager.getInstance().getAccountInfo().getAccountId(), true);
        }
    }

    /**
     * True once the device id has been sent for the current login. Logout clears it so the next
     * login sends the id again.
     */
    private boolean deviceUpdated = false;

    /**
     * Example: a login sends the device id and sets the flag, later uploadDeviceInfo calls send
     * nothing, logout clears the flag, and the next login sends again. While the device id is
     * empty nothing is sent and the flag stays false.
     */
    private void syncDeviceInfo(String account, boolean login) {
        if (login) {
            if (!this.deviceUpdated && GameApp.deviceId.length() > 0) {
                this.deviceUpdated = true;
                String strUrl = HttpRequest2.baseUrl + "/user/update_user_device_info";
                HttpRequest2 request = new HttpRequest2(strUrl, 1);
                request.addParam("device_id", GameApp.deviceId);
                request.execute(null);
            }
        } else {
            this.deviceUpdated = false;
        }
    }

    /**
     * Writes every field of the record and commits synchronously, so the read that follows sees
     * the new values.
     */
    private void saveLoginInfo(LoginInfo loginInfo) {
        SharedPreferences settings = context.getSharedPreferences(LoginManager.PREFS_NAME, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean("auto_login", loginInfo.isAutoLogin());
        editor.putString("last_login_accountid", loginInfo.getAccountId());
        // The password is not kept: auto-login repeats the login with the stored key.
        editor.remove("last_login_password");
        editor.putLong("last_login_time", loginInfo.getLastLoginTime());
        editor.putString("last_login_sessionid", loginInfo.getSessionId());
        editor.putString("last_login_key", loginInfo.getKey());
        editor.commit();

        this.loginInfo = this.readLoginInfo();
    }

    /**
     * Missing keys read as defaults: auto-login false, empty strings and time 0, which
     * isAutoLoginValid treats as expired.
     */
    private LoginInfo readLoginInfo() {
        LoginInfo loginInfo = new LoginInfo();
        SharedPreferences settings = context.getSharedPreferences(LoginManager.PREFS_NAME, Context.MODE_PRIVATE);
        loginInfo.setAutoLogin(settings.getBoolean("auto_login", false));
        loginInfo.setAccountId(settings.getString("last_login_accountid", ""));
        loginInfo.setPassword(settings.getString("last_login_password", ""));
        loginInfo.setLastLoginTime(settings.getLong("last_login_time", 0));
        loginInfo.setSessionId(settings.getString("last_login_sessionid", ""));
        loginInfo.setKey(settings.getString("last_login_key", ""));

        return loginInfo;
    }

    /**
     * Rewrites the stored login record and replaces the account's row with a bare one that holds
     * only the id.
     */
    public void saveLocalLogin(String accountId, String password) {
        LoginInfo info = this.readLoginInfo();
        info.setPassword(password);
        this.saveLoginInfo(info);

        this.deleteAccount(accountId, null);
        AccountEntity entity = new AccountEntity();
        entity.setAccountId(accountId);
        entity.setPassword(null);
        entity.setUserHeader(null);
        entity.setPasswordLength(null);
        this.saveAccount(entity, null);
    }

    /**
     * Clears the stored login and sets the state to LOGOUT. With bNotice set, it also shows a
     * notice and opens the login screen.
     */
    private void resetLogin(boolean bNotice) {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setAutoLogin(false);
        loginInfo.setAccountId("");
        loginInfo.setPassword("");
        loginInfo.setLastLoginTime((long) 0);
        loginInfo.setSessionId("");
        loginInfo.setKey("");

        this.saveLoginInfo(loginInfo);
        this.state = LoginState.LOGOUT;

        if (bNotice) {
            String strError = "登录信息失效，请重新登录";
            ToastUtil.show(getContext(), strError, strError.length());
            Intent intent = new Intent(getContext(), NewLoginActivity.class);
            // The module context need not be an Activity, and starting an activity from a
            // non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            getContext().startActivity(intent);
        }
    }

    /**
     * Copies the reply fields into the given object and returns it. Any exception is only printed,
     * which leaves the fields set up to that point.
     */
    private AccountInfo parseUserInfo(JSONObject jdata, AccountInfo userInfo) {
        try {
            userInfo.uuid = JsonUtil.getString(jdata, "uuid");
            userInfo.userId = JsonUtil.getString(jdata, "userid");
            userInfo.sessionId = JsonUtil.getString(jdata, "sessionid");
            userInfo.expireDate = JsonUtil.getString(jdata, "expire_date");
            userInfo.userTips = JsonUtil.getString(jdata, "user_tips");
            userInfo.nickname = JsonUtil.getString(jdata, "nickname");
            userInfo.webName = JsonUtil.getString(jdata, "webname");
            userInfo.realName = JsonUtil.getString(jdata, "real_name");

            // 今日是否签到
            SignInfo.getInstance().reset();
            // The sign state is reset first, so a reply whose today_sign is anything but 1 leaves
            // the day unsigned instead of keeping an older value.
            boolean bSign = JsonUtil.getInt(jdata, "today_sign", 0) == 1 ? true : false;
            SignInfo.getInstance().setSignedToday(bSign);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return userInfo;
    }

    /**
     * Logs out locally only. It clears the record, the state and the device flag at once on the
     * calling thread, sends no server request, and sets the global status to 2 as LogoutTask does.
     */
    public void logoutLocal() {
        LoginInfo loginInfo = new LoginInfo();
        loginInfo.setAutoLogin(false);
        loginInfo.setAccountId("");
        loginInfo.setPassword("");
        loginInfo.setLastLoginTime((long) 0);
        loginInfo.setSessionId("");
        loginInfo.setKey("");
        this.saveLoginInfo(loginInfo);
        this.state = LoginState.LOGOUT;
        LoginStatus.setStatus(2);
        this.syncDeviceInfo("", false);
    }

    /**
     * Stores only the account id in the saved-accounts table, with a null password, so the saved
     * row holds no password.
     */
    public void saveAccountInfo(AccountInfo userInfo) {
        AccountEntity entity = new AccountEntity();
        entity.setAccountId(userInfo.getAccountId());
        entity.setPassword(null);
        this.saveAccount(entity, null);
    }
}
