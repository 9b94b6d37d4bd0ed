/*
 * Runs the first step of password recovery: the user requests an SMS code for a phone number, then
 * submits phone and code. On success it opens SetNewPasswordFragment with that phone. The request
 * button is locked during a 60-second countdown that CountdownTimer drives through onTick. The
 * count lives in remainingSeconds, is saved to LocalStore when the view is destroyed, and is
 * resumed in initViews, so leaving and reopening the screen keeps the button locked.
 */
package com.telralor.game.ui.user;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.LocalStore;
import com.telralor.game.util.CountdownTimer;
import com.telralor.game.util.MoneyFormatter;
import com.telralor.game.chongnengbase.Md5Util;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.wakuang.R;

import org.json.JSONObject;

public class ForgetPassWordFragment extends FragmentRoot implements View.OnClickListener, CountdownTimer.CountdownListener {
    private EditText phoneEdit;//获取手机号码输入框
    private EditText codeEdit;//获取验证码输入框
    private TextView getCodeView;
    /**
     * Text color of the request button just before the countdown turns it white; onTick puts it
     * back when the count ends.
     */
    private int savedTextColor = 0;
    private final int countdownSeconds = 60;
    /**
     * Seconds still shown on the request button; 0 means no countdown is running, and
     * startCountdown then starts from countdownSeconds.
     */
    private int remainingSeconds = 0;
    /**
     * The same id is passed to start, stop and the onTick check, so ticks from any other timer are
     * ignored.
     */
    private final int countdownTimerId = 2015;
    private CountdownTimer countdownTimer = null;
    /**
     * LocalStore key under which onDestroyView saves the remaining seconds and initViews reads
     * them back.
     */
    private final String timeKey = "ForgetVCode_Time";

    public ForgetPassWordFragment() {
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = null;
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_forget_pass_word, null);
        }
        // The title bar is set up before the views; initViews may start a countdown at once, which
        // needs getCodeView.
        this.initTitleBar();
        this.initViews(rootView);
        return rootView;
    }

    private void initViews(View root) {

        TextView confirmBtn = (TextView) root.findViewById(R.id.tv_confirm);
        confirmBtn.setOnClickListener(this);

        phoneEdit = (EditText) root.findViewById(R.id.edit_forget_phone);

        codeEdit = (EditText) root.findViewById(R.id.edit_forget_code);

        getCodeView = (TextView) root.findViewById(R.id.tv_get_code);
        getCodeView.setOnClickListener(this);

        // Resumes a countdown saved by onDestroyView. The count continues from the saved number;
        // the time spent away from the screen is not subtracted.
        String timeStr = LocalStore.get(timeKey);
        if (timeStr != null) {
            int time = MoneyFormatter.toInt(timeStr); //时间可能为空
            if (time > 0) {
                remainingSeconds = time;
                startCountdown(); //时间大于0启动倒计时
            }
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this.getActivity());
        titleBar.setTitle("忘记密码");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
        titleBar.hideBackground();
    }

    @Override
    public void onReload(int type) {
        this.initTitleBar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_get_code://获取短信验证码
                String phoneNumber = phoneEdit.getText().toString();
                // The sign is the MD5 of the phone number followed by a fixed suffix, and it is
                // sent with the code request.
                String sign = Md5Util.md5(phoneNumber+"2asldfls**&#(#)dl10");
                if (checkPhoneValid()) {
                    // The countdown starts before the request is sent and is not cancelled if the
                    // request fails.
                    startCountdown(); //开始倒计时
                    this.sendVerifyCode(phoneNumber, sign);
                }
                break;
            case R.id.tv_confirm: // 确认提交
                if (validateInput()) {
                    this.verifyCode(phoneEdit.getText().toString(), codeEdit.getText().toString());
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends phone and code to the server for checking; only on a success status does the flow move
     * to the new-password screen.
     */
    private void verifyCode(final String phone, String vcode) {
        String url = String.format("%s/mining/forget_password", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 0);
        request.addParam("phone", phone);
        request.addParam("vcode", vcode);

        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject json, boolean status) {
                if (status) {
                    SetNewPasswordFragment newPasswordFragment = new SetNewPasswordFragment();
                    // The new screen receives the phone through setPhone, because its reset
                    // request needs the phone number.
                    newPasswordFragment.setPhone(phone);
                    FragmentNavigator.startFragment(ForgetPassWordFragment.this, newPasswordFragment, 0, false);
                } else {
                    ToastUtil.show(getActivity(), HttpRequest2.getErrorMessage(json, msg, "未知错误"));
                }
            }

            @Override
            public boolean isValid() {
                // Results that arrive after this fragment stops being active are dropped, so no
                // toast or navigation runs on a closed screen.
                return ForgetPassWordFragment.this.isActive();
            }
        });
    }

    private void sendVerifyCode(String phone, String sign) {
        String url = String.format("%s/mining/send_vcode", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 0);
        request.addParam("phone", phone);
        request.addParam("type", "2");
        request.addParam("sign", sign);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject json, boolean status) {
                if (status) {
                    // On success the toast shows the server's message, or "成功" when no message can
                    // be taken from the response.
                    ToastUtil.show(getActivity(), HttpRequest2.getErrorMessage(json, msg, "成功"));
                } else {
                    ToastUtil.show(getActivity(), HttpRequest2.getErrorMessage(json, msg, "未知错误"));
                }
            }

            @Override
            public boolean isValid() {
                return ForgetPassWordFragment.this.isActive();
            }
        });
    }

    /**
     * Checks only the length: at least 11 characters passes, with no check on digits or format.
     */
    private boolean checkPhoneValid () {
        boolean isPhoneValid = true;
        String phoneNum = phoneEdit.getText().toString();
        if(phoneNum.length() < 11){
            ToastUtil.show(getContext(), "请输入正确的手机号!");
            isPhoneValid = false;
        }
        return isPhoneValid;
    }

    private boolean validateInput() {
        boolean valid = false;
        String phone = phoneEdit.getText().toString();
        String code = codeEdit.getText().toString();

        // The phone is checked first, so with both fields wrong only the phone toast appears.
        if(phone.length() < 11){
            ToastUtil.show(getContext(), "请输入正确的手机号!");
        }
        else {
            if (code.length() == 0) {
                ToastUtil.show(getContext(), "验证码不能为空!");
            } else {
                valid = true;
            }
        }
        return valid;
    }

    /**
     * Disables the button, turns its text white, and restarts the timer under the same id, so two
     * timers never run at once.
     */
    private void startCountdown () {
        this.getCodeView.setEnabled(false);
        savedTextColor = this.getCodeView.getCurrentTextColor();
        this.getCodeView.setTextColor(Color.WHITE);

        // A count restored from LocalStore is kept; only a zero count is reset to the full 60.
        if(remainingSeconds == 0) {
            remainingSeconds = this.countdownSeconds;
        }

        if(countdownTimer == null) {
            countdownTimer = new CountdownTimer(this);
        }
        else {
            // An existing timer is stopped before start so its ticks do not add up to a
            // double-speed countdown.
            countdownTimer.stop(this.countdownTimerId);
        }
        countdownTimer.start(this.countdownTimerId, 0, 1000);
    }

    @Override
    public void onTick(int timerId) {
        if (timerId == this.countdownTimerId) {
            // Example with remainingSeconds 60: the first tick shows "60秒后重新获取" and leaves 59. The
            // tick that starts at 0 shows "获取短信验证码" and drops to -1, which ends the countdown, so
            // there are 61 ticks in all.
            final String info = remainingSeconds - 1 >= 0 ?
                    String.format("%s秒后重新获取", remainingSeconds) : "获取短信验证码";

            this.getCodeView.setText(info);
            remainingSeconds--;

            // Ending step: the count is clamped back to 0 so startCountdown can restart from 60,
            // the timer is stopped, and the button gets its saved color back.
            if (remainingSeconds < 0) {
                remainingSeconds = 0;
                countdownTimer.stop(timerId);
                this.getCodeView.setEnabled(true);
                this.getCodeView.setTextColor(savedTextColor);
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        // A running count is stopped and saved, and a finished one clears the key, so a stale
        // value is never restored.
        if(remainingSeconds > 0) {
            countdownTimer.stop(this.countdownTimerId);
            //倒计时数据保存至本地
            LocalStore.put(this.timeKey, String.valueOf(remainingSeconds));
        }
        else {
            LocalStore.remove(this.timeKey);
        }
    }
}
