/*
 * Runs the last step of password recovery: the user enters a new password twice, and both are
 * checked and hashed. The request is sent with the phone that ForgetPassWordFragment passed
 * through setPhone. On success the hosting activity is closed.
 */
package com.telralor.game.ui.user;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.chongnengbase.Md5Util;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.wakuang.R;

import org.json.JSONObject;

public class SetNewPasswordFragment extends FragmentRoot implements View.OnClickListener{
    private EditText newPasswordEdit; //新密码输入框
    private EditText confirmPasswordEdit; //再次输入新密码
    /**
     * Set by setPhone before the fragment is shown; submitNewPassword sends it as is, with no
     * check for null.
     */
    private String phone;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = null;
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_set_new_password, null);
        }

        this.initTitleBar();
        this.initViews(rootView);
        return rootView;
    }

    private void initViews(View root) {

        TextView sureBtn = (TextView) root.findViewById(R.id.tv_sure);
        sureBtn.setOnClickListener(this);

        newPasswordEdit = (EditText) root.findViewById(R.id.edit_newpassword);

        confirmPasswordEdit = (EditText) root.findViewById(R.id.edit_checknewpassword);
    }

    /**
     * Requires at least 6 characters and an exact match with the confirmation. The length is
     * checked first, so "abc" with a mismatched confirmation shows only the length toast.
     */
    private boolean checkPasswords () {
        boolean validPass = false;
        String newPass = newPasswordEdit.getText().toString();
        String checkNewPass = confirmPasswordEdit.getText().toString();

        if (newPass.length() < 6) {
            ToastUtil.show(getContext(), "密码长度不能小于6位!");
        } else {
            if (!checkNewPass.equals(newPass)) {
                ToastUtil.show(getContext(), "密码重新输入错误！");
            } else {
                validPass = true;
            }
        }
        return validPass;
    }

    private void initTitleBar() {
        TitleBar titlebar = new TitleBar(this.getActivity());
        titlebar.setTitle("设置新密码");
        titlebar.showBackButton();
        titlebar.setRightVisible(false);
    }

    @Override
    public void onReload(int type) {
        this.initTitleBar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure://点击确认提交
                if (checkPasswords()) {
                    String plainNewPass = newPasswordEdit.getText().toString();
                    String plainCheckNewPass = confirmPasswordEdit.getText().toString();
                    // Both entries are wrapped in the same fixed prefix and suffix and MD5-hashed,
                    // so the server receives two equal hashes rather than the typed text.
                    String newPass = Md5Util.md5("!@#$%("+plainNewPass+")%$#@!");
                    String checkNewPass = Md5Util.md5("!@#$%("+plainCheckNewPass+")%$#@!");
                    this.submitNewPassword(newPass, checkNewPass);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends phone, new password and confirmation to the server; on failure the server's error
     * text, or "未知错误", is shown.
     */
    private void submitNewPassword(String password, String confirm_password) {
        String url = String.format("%s/mining/modify_login_password", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 0);
        request.addParam("phone", this.phone);
        request.addParam("new_password", password);
        request.addParam("confirm_password", confirm_password);

        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject json, boolean status) {
                if (status) {
                    // Closing the activity ends the whole recovery flow at once instead of going
                    // back to the code screen.
                    getActivity().finish();
                } else {
                    ToastUtil.show(getActivity(), HttpRequest2.getErrorMessage(json, msg, "未知错误"));
                }
            }

            @Override
            public boolean isValid() {
                // Drops results that arrive after the fragment is no longer active.
                return SetNewPasswordFragment.this.isActive();
            }
        });
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }
}
