/*
 * Registration screen that takes a phone number, a password and an SMS code. Asking for a code
 * checks the phone, starts a 60-second countdown on the button and sends a signed request.
 * Registering checks all fields, hashes the phone and the salted password, and posts them. On
 * success it logs in with the same credentials and finishes into MainActivity. The countdown lives
 * in remainingSeconds, driven by a CountdownTimer. If the view is destroyed mid-countdown, the
 * seconds left are saved to LocalStore and bindViews resumes from them, so reopening the screen
 * does not re-enable the button early.
 */
package com.telralor.game.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.LocalStore;
import com.telralor.game.account.UserManager;
import com.telralor.game.login.LoginCallbacks;
import com.telralor.game.logic.user.AccountInfo;
import com.telralor.game.chongnengbase.Md5Util;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.util.CountdownTimer;
import com.telralor.game.util.MoneyFormatter;
import com.telralor.game.wakuang.R;

import org.json.JSONObject;

public class NewRegisterFragment extends FragmentRoot implements View.OnClickListener, CountdownTimer.CountdownListener {

    private EditText phoneEdit;
    private EditText passwordEdit;
    private EditText codeEdit;
    private TextView getCodeButton;
    /**
     * Holds the button's text color from before the countdown turned it white; it is restored when
     * the countdown ends.
     */
    private int savedTextColor = 0;
    private final int codeWaitSeconds = 60;
    /**
     * Zero means idle. startCountdown treats 0 as a fresh 60-second wait and any other value as a
     * countdown being resumed.
     */
    private int remainingSeconds = 0;
    /**
     * onTick acts only on ticks carrying this id.
     */
    private final int countdownTimerId = 2015;
    private CountdownTimer countdownTimer = null;

    // remaining countdown seconds are kept under this key while the view is gone
    private final String vCodeTimeKey = "RegisterVCode_Time";

    @Override
    @Nullable
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = null;
        if (v == null) {
            v = inflater.inflate(R.layout.fragment_new_register, null);
        }

        this.bindViews(v);
        setupTitleBar();

        return v;
    }

    private void setupTitleBar(){
        TitleBar titleBar = new TitleBar(this.getActivity());
        titleBar.setTitle("注册");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
        titleBar.hideBackground();
    }

    private void bindViews(View v){
        (v.findViewById(R.id.tv_register)).setOnClickListener(this);
        (v.findViewById(R.id.tv_login_now)).setOnClickListener(this);
        phoneEdit = (EditText)v.findViewById(R.id.edit_regist_phone);
        passwordEdit = (EditText)v.findViewById(R.id.edit_regist_password);
        codeEdit = (EditText)v.findViewById(R.id.edit_regist_code);
        getCodeButton = (TextView) v.findViewById(R.id.tv_get_code);
        getCodeButton.setOnClickListener(this);

        // Resumes a countdown saved by onDestroyView. Stored values of 0 or less leave the button
        // enabled.
        String time = LocalStore.get(vCodeTimeKey);
        if (time != null) {
            int lastTime = MoneyFormatter.toInt(time);
            if (lastTime > 0) {
                remainingSeconds = lastTime;
                startCountdown();
            }
        }
    }

    private void sendVerifyCode(final String phone, final String sign) {
        String url = String.format("%s/mining/send_vcode", HttpRequest2.baseUrl);
        HttpRequest2 jsonReq = new HttpRequest2(url, 0);
        jsonReq.addParam("phone", phone);
        jsonReq.addParam("type", "1");
        jsonReq.addParam("sign", sign);


        jsonReq.execute(new HttpRequest2.ApiCallback() {
                    @Override
                    public void onResult(Object tag, String message, JSONObject responseObj, boolean success) {
                        if (success) {
                            // Success also shows the server's message when there is one, falling
                            // back to "成功".
                            ToastUtil.show(getActivity(), HttpRequest2.getErrorMessage(responseObj, message, "成功"));
                        } else {

                            ToastUtil.show(getActivity(), HttpRequest2.getErrorMessage(responseObj, message, "未知错误"));
                        }
                    }

                    @Override
                    public boolean isValid() {
                        return NewRegisterFragment.this.isActive();
                    }

                }
        );
    }

    /**
     * userId is the plain phone number, accId is its MD5, and pwd is already the salted MD5. The
     * login after success reuses userId and this same hashed pwd.
     */
    private void register(final String userId, String accId, String vCode, final String pwd) {
        String url = String.format("%s/mining/regist", HttpRequest2.baseUrl);
        HttpRequest2 jsonReq = new HttpRequest2(url, 0);
        jsonReq.addParam("userid", userId);
        jsonReq.addParam("accid", accId);
        jsonReq.addParam("vcode", vCode);
        jsonReq.addParam("password", pwd);
        jsonReq.addParam("app_os", "2");
        jsonReq.addParam("app_id", "com.telralor.game.wakuang");

        jsonReq.execute(new HttpRequest2.ApiCallback() {
                    @Override
                    public void onResult(Object tag, String message, JSONObject responseObj, boolean success) {
                        if (success) {
                            // log in with the new account
                            ToastUtil.show(getActivity(), "注册成功！");
                            UserManager.getInstance().login(userId, pwd, new LoginCallbacks.LoginCallback() {
                                @Override
                                public void onLoginResult(boolean success, @Nullable AccountInfo accountInfo, @Nullable String message) {
                                    // Skips the result if the fragment is no longer active by the
                                    // time the login finishes.
                                    if (isActive()) {
                                        if (success) {
                                            onRegisterResult(true, null);
                                        } else {
                                            onRegisterResult(false, message);
                                        }
                                    }
                                }
                            });
                        } else {
                            ToastUtil.show(getActivity(), HttpRequest2.getErrorMessage(responseObj, message, "未知错误"));

                        }
                    }

                    @Override
                    public boolean isValid() {
                        return NewRegisterFragment.this.isActive();
                    }
                }
        );

    }

    void onRegisterResult(boolean success, String message){
        if (success) {
            // The result is set before finishing so the activity that opened this screen receives
            // RESULT_OK.
            this.getActivity().setResult(Activity.RESULT_OK);
            goToMain();
        } else {
            ToastUtil.show(getActivity(), message, 2000);
        }
    }

    private void goToMain() {
        this.getActivity().finish();
        startActivity(new Intent(getActivity(), MainActivity.class));
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_code:
                String userId = phoneEdit.getText().toString();
                // The sign is the MD5 of the phone number followed by a fixed salt string. It is
                // computed before validation but used only when the phone passes.
                String sign = Md5Util.md5(userId + "YOUR_SIGN_SALT");
                if (validatePhone()) {
                    // The countdown starts before the request is sent and whatever its outcome, so
                    // a failed send still locks the button for the full wait.
                    startCountdown();
                    sendVerifyCode(userId, sign);
                }
                break;
            case R.id.tv_register:
                String phone = phoneEdit.getText().toString();
                String pwd = passwordEdit.getText().toString();
                String vCode = codeEdit.getText().toString();
                String md5Phone = Md5Util.md5(phone);
                // The password is wrapped between a fixed prefix and suffix and then hashed; only
                // this hash is sent to the server.
                String md5Pwd = Md5Util.md5("YOUR_PASSWORD_SALT_PREFIX" + pwd + "YOUR_PASSWORD_SALT_SUFFIX");
                if (validateRegisterInput()) {
                    register(phone, md5Phone, vCode, md5Pwd);
                }
                break;
            case R.id.tv_login_now:
                // Closes this screen without registering.
                getActivity().finish();
                break;
        }
    }

    /**
     * Checks only the length: any text of 11 or more characters passes.
     */
    private boolean validatePhone() {
        String phoneNumber = phoneEdit.getText().toString();
        if (phoneNumber.length() < 11) {
            ToastUtil.show(this.getContext(), "请输入正确的手机号!");
            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks the phone length, a password of at least 6 characters and a non-empty code, in that
     * order. It shows a toast for the first failure only.
     */
    private boolean validateRegisterInput() {
        String phoneNumber = phoneEdit.getText().toString();
        String passWord = passwordEdit.getText().toString();
        String code = codeEdit.getText().toString();

        if (phoneNumber.length() < 11) {
            ToastUtil.show(this.getContext(), "请输入正确的手机号!");
            return false;
        }

        if (passWord.length() < 6) {
            ToastUtil.show(this.getContext(), "密码长度不能小于6位!");
            return false;
        }

        if (code.length() == 0) {
            ToastUtil.show(this.getContext(), "验证码不能为空!");
            return false;
        }

        return true;
    }



    @Override
    public void onReload(int type) {
        // Rebuilds the title bar whenever the fragment reloads.
        this.setupTitleBar();
    }

    private void startCountdown() {
        getCodeButton.setEnabled(false);
        // The current color must be read before switching to white, or the restore at the end
        // would put back white.
        savedTextColor = getCodeButton.getCurrentTextColor();
        getCodeButton.setTextColor(Color.WHITE);

        if (remainingSeconds == 0) {
            remainingSeconds = codeWaitSeconds;
        }

        // One timer is reused. Stopping the running schedule before restarting keeps a second
        // start from adding a duplicate tick stream.
        if (countdownTimer == null) {
            countdownTimer = new CountdownTimer(this);
        } else {
            countdownTimer.stop(countdownTimerId);
        }

        countdownTimer.start(countdownTimerId, 0, 1000);
    }

    @Override
    public void onTick(int timerId) {
        if (timerId == countdownTimerId) {
            String text = "";
            // Starting from 60, the first tick shows 60 and each tick after it counts down by one.
            // When remainingSeconds is 0, the original label returns and the decrement below
            // reaches -1, which ends the countdown: 61 ticks in all.
            if (remainingSeconds - 1 >= 0) {
                text = String.format("%s秒后重新获取", remainingSeconds);
            } else {
                text = "获取短信验证码";
            }

            getCodeButton.setText(text);

            remainingSeconds--;
            // Clamped back to 0 so the next startCountdown sees an idle state and starts a full
            // wait.
            if (remainingSeconds < 0) {
                remainingSeconds = 0;
                countdownTimer.stop(timerId);
                getCodeButton.setEnabled(true);
                getCodeButton.setTextColor(savedTextColor);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Saves a running countdown for bindViews to resume. Otherwise it removes the key, so the
        // next open starts idle.
        if (remainingSeconds > 0) {
            countdownTimer.stop(countdownTimerId);
            LocalStore.put(vCodeTimeKey, String.valueOf(remainingSeconds));
        } else {
            LocalStore.remove(vCodeTimeKey);
        }
    }

}
