/*
 * Sends registration, password recovery, password change and verification-code requests for a
 * phone account, and routes each reply to the matching RegisterCallback method. Each request gets
 * an ApiCallback built with its type constant. When the reply arrives, that callback stores the
 * text from HttpRequest2.getErrorMessage in a shared field, and dispatchResult picks the handler
 * by type. Handlers fall back to a fixed message when that text is empty. A successful
 * registration also collects any coupons from the reply.
 */
package com.telralor.game.login;

import android.content.Context;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.Md5Util;
import com.telralor.game.chongnengbase.ext_basic.NamePairsList;
import com.telralor.game.account.UserManager;
import com.telralor.game.common.BaseModule;
import com.telralor.game.logic.crypto.PasswordUtil;
import com.telralor.game.net.HttpRequest2;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RegisterManager extends BaseModule {
    private final int TYPE_REGISTER = 1;
    private final int TYPE_FIND_PASSWORD = 2;
    private final int TYPE_MODIFY_PASSWORD = 3;
    private final int TYPE_SEND_VCODE = 4;

    /**
     * Shared by all requests. It is cleared before each send and set from the reply before
     * dispatch, so a handler reads the text of the reply it is handling.
     */
    private String errorMessage = "";
    /**
     * Null until a successful registration reply carries at least one coupon. Later registrations
     * append to the same list.
     */
    ArrayList<Coupon> coupons = null;

    public static interface RegisterCallback {
        void onRegistered(boolean bOK, String msg);
        void onPasswordSet(boolean bOK, String msg);
        void onPasswordModified(boolean bOK, String msg);
        void onVcodeSent(boolean bOK, String msg);
    }

    public static class RegisterParams {
        public String account = "";
        public String oldPassword = "";
        public String password = "";
        public String vcode = "";
        public String tgId = "";
    }
    public static class Coupon {
        public int type;
        public String title;
        public String useCondition;
    }

    public RegisterManager(Context ctx) {
        super(ctx);
    }

    /**
     * Captures the request type and inputs so that the reply, which arrives later, can be routed
     * to the right handler.
     */
    private HttpRequest2.ApiCallback buildCallback(final int type, final String accountId,
                                                   final RegisterParams params,
                                                   final RegisterCallback callback) {
        return new HttpRequest2.ApiCallback() {
            public boolean isValid() {
                return true;
            }

            public void onResult(Object sender, String msg, JSONObject jdata, boolean bOK) {
                errorMessage = HttpRequest2.getErrorMessage(jdata, msg, "未知错误");
                dispatchResult(callback, type, accountId, params, jdata, bOK);
            }
        };
    }

    public void register(RegisterParams params, RegisterCallback callback) {
        submitRequest(params, TYPE_REGISTER, callback);
    }

    public void findPassword(RegisterParams params, RegisterCallback callback) {
        submitRequest(params, TYPE_FIND_PASSWORD, callback);
    }

    public void modifyPassword(RegisterParams params, RegisterCallback callback) {
        submitRequest(params, TYPE_MODIFY_PASSWORD, callback);
    }

    public void submitRequest(RegisterParams params, int type, RegisterCallback callback) {
        String url = "";
        int method = 0;

        // Register and find-password use method 0. Every other type, including an unknown value,
        // goes to the password-change endpoint with method 1.
        if (type == TYPE_REGISTER) {
            url = HttpRequest2.baseUrl + "/user/regist";
            method = 0;
        } else if (type == TYPE_FIND_PASSWORD) {
            url = HttpRequest2.baseUrl + "/user/find_login_password";
            method = 0;
        } else {
            url = HttpRequest2.baseUrl + "/user/modify_login_password";
            method = 1;
        }

        // The account is sent three ways: in plain text as userid and as phone, and as accid, its
        // MD5 hash.
        String accountId = Md5Util.md5(params.account);
        String encPassword = PasswordUtil.encrypt(params.password);
        NamePairsList data = new NamePairsList();
        data.add("userid", params.account);
        data.add("accid", accountId);
        data.add("phone", params.account);
        data.add("tg_id", params.tgId);

        // Register and recovery send the verification code with the new password. A change sends
        // the new and old passwords instead, both passed through PasswordUtil.encrypt.
        if (type != TYPE_MODIFY_PASSWORD) {
            data.add("vcode", params.vcode);
            data.add("password", encPassword);
        } else {
            data.add("new_password", encPassword);
            data.add("old_password", PasswordUtil.encrypt(params.oldPassword));
        }

        HttpRequest2.ApiCallback httpCallback = buildCallback(type, accountId, params, callback);
        this.errorMessage = "";
        HttpRequest2 request = new HttpRequest2(url, method == 0 ? 0 : 1);
        request.sendParams(data, httpCallback);
    }

    /**
     * The three vcode senders differ only in the type string they send, 1, 2 or 3, which is also
     * part of the signed text.
     */
    public void sendRegisterVcode(String phone, RegisterCallback callback) {
        sendVcode(phone, "1", callback);
    }

    public void sendFindVcode(String phone, RegisterCallback callback) {
        sendVcode(phone, "2", callback);
    }

    public void sendModifyVcode(String phone, RegisterCallback callback) {
        sendVcode(phone, "3", callback);
    }

    private void sendVcode(String phone, String type, RegisterCallback callback) {
        String url = HttpRequest2.baseUrl + "/user/send_vcode";
        NamePairsList data = new NamePairsList();
        data.add("phone", phone);
        data.add("type", type);
        // The sign is the MD5 of the phone, the type and a fixed suffix joined together, so it
        // changes with both inputs.
        data.add("sign", Md5Util.md5(String.format("%s%sYOUR_SIGN_SALT", phone, type)));

        // Params are null here; only the password-change handler reads them.
        HttpRequest2.ApiCallback httpCallback = buildCallback(TYPE_SEND_VCODE, phone, null, callback);
        this.errorMessage = "";
        HttpRequest2 request = new HttpRequest2(url, 0);
        request.sendParams(data, httpCallback);
    }

    protected void dispatchResult(RegisterCallback callback, int type, String accountId,
                                  RegisterParams params, JSONObject jdata, boolean bOK) {
        // An unknown type calls no callback at all.
        if (type == TYPE_REGISTER) {
            handleRegisterResult(callback, bOK, jdata);
        } else if (type == TYPE_FIND_PASSWORD) {
            handlePasswordSetResult(callback, bOK, jdata);
        } else if (type == TYPE_MODIFY_PASSWORD) {
            handlePasswordModifyResult(callback, accountId, params, bOK, jdata);
        } else if (type == TYPE_SEND_VCODE) {
            handleVcodeResult(callback, bOK, jdata);
        }
    }

    public ArrayList<Coupon> getCoupons() {
        return coupons;
    }

    private void handleRegisterResult(RegisterCallback callback, boolean bOK, JSONObject jdata) {
        if (bOK) {
            try {
                // In org.json, get throws when coupon is absent. That exception is caught, so a
                // success without coupons still reports onRegistered(true).
                JSONArray couponArray = (JSONArray) jdata.get("coupon");
                if(couponArray != null && couponArray.length() > 0) {
                    for (int i = 0; i < couponArray.length(); i++) {
                        JSONObject couponModel = couponArray.getJSONObject(i);
                        if(coupons == null) {
                            coupons = new ArrayList<Coupon>();
                        }
                        Coupon coupon = new Coupon();
                        coupon.type = JsonUtil.getInt(couponModel, "type");
                        coupon.title = JsonUtil.getString(couponModel, "title");
                        coupon.useCondition = JsonUtil.getString(couponModel, "use_condition");
                        coupons.add(coupon);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // The success text is fixed and ignores the server message.
            callback.onRegistered(true, "注册成功");
        } else {
            String error = this.errorMessage;
            callback.onRegistered(false, error.length() == 0 ? "注册失败" : error);
        }
    }

    private void handlePasswordModifyResult(RegisterCallback callback, String accountId, RegisterParams params,
                                            boolean bOK, JSONObject jdata) {
        if (bOK) {
            // The new password is encrypted again from params and stored locally before the caller
            // hears of the success.
            String encPassword = PasswordUtil.encrypt(params.password);
            UserManager.getInstance().getLoginManager().saveLocalLogin(accountId, encPassword);
            callback.onPasswordModified(true, "修改成功");
        } else {
            String error = this.errorMessage;
            callback.onPasswordModified(false, error.length() == 0 ? "修改失败" : error);
        }
    }

    private void handlePasswordSetResult(RegisterCallback callback, boolean bOK, JSONObject jdata) {
        if (bOK) {
            callback.onPasswordSet(true, "设置成功");
        } else {
            String error = this.errorMessage;
            callback.onPasswordSet(false, error.length() == 0 ? "设置失败" : error);
        }
    }

    /**
     * Success passes an empty message; failure passes the server text, or a fixed fallback when
     * that text is empty.
     */
    private void handleVcodeResult(RegisterCallback callback, boolean bOK, JSONObject jdata) {
        if (bOK) {
            callback.onVcodeSent(true, "");
        } else {
            String error = this.errorMessage;
            callback.onVcodeSent(false, error.length() == 0 ? "获取验证码失败" : error);
        }
    }

}
