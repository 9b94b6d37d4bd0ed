/*
 * Lets a signed-in user set a new login password. A tap on the confirm button validates the two
 * fields, wraps each in fixed prefix and suffix strings and hashes it with MD5. Both hashes are
 * posted with the account's phone number. On success the screen closes through the activity's back
 * handling; otherwise the server's error is shown as a toast.
 */
package com.telralor.game.ui.user.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.telralor.game.account.UserManager;
import com.telralor.game.chongnengbase.Md5Util;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.wakuang.R;

import org.json.JSONObject;

public class ModifyPasswordFragment extends FragmentRoot implements View.OnClickListener {

    private EditText newPasswordEdit;
    private EditText confirmPasswordEdit;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_modify_password, null);
        }
        showTitle();
        initViews(view);
        return view;
    }

    private void initViews(View view) {
        TextView sureText = (TextView)view.findViewById(R.id.tv_sure);
        sureText.setOnClickListener(this);
        newPasswordEdit = (EditText)view.findViewById(R.id.edit_newpassword);
        confirmPasswordEdit = (EditText)view.findViewById(R.id.edit_checknewpassword);
    }

    /**
     * Length is checked before the match, and only the first problem is toasted. For example,
     * "abc" fails on length even if both fields agree, and "abcdef" against "abcdeg" fails on the
     * match. Six characters is the shortest accepted.
     */
    private boolean validateInput() {
        boolean ret = false;

        String newPassword = newPasswordEdit.getText().toString();
        String confirmPassword = confirmPasswordEdit.getText().toString();

        if (newPassword.length() < 6) {
            ToastUtil.show(getContext(), "密码长度不能小于6位!");
        } else if (!confirmPassword.equals(newPassword)) {
            ToastUtil.show(getContext(), "密码重新输入错误！");
        } else {
            ret = true;
        }

        return ret;
    }

    private void showTitle() {
        final TitleBar title_bar = new TitleBar(getActivity());
        title_bar.setTitle("修改登录密码");
        title_bar.showBackButton();
        title_bar.setRightVisible(false);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_sure:
                if (validateInput()) {
                    // The fields are read again after validation. Both values are sent even though
                    // validation has already required them to be equal.
                    String newPassword = newPasswordEdit.getText().toString();
                    String confirmPassword = confirmPasswordEdit.getText().toString();

                    // The same prefix and suffix wrap both fields, so equal inputs give equal
                    // hashes. Only the hashes are passed to submitPassword.
                    String password = Md5Util.md5("PLACEHOLDER_SALT_PREFIX" + newPassword + "PLACEHOLDER_SALT_SUFFIX");
                    String confirm = Md5Util.md5("PLACEHOLDER_SALT_PREFIX" + confirmPassword + "PLACEHOLDER_SALT_SUFFIX");
                    submitPassword(password, confirm);
                }
                break;
            default:
                break;
        }
    }

    private void submitPassword(String password, String confirmPassword) {
        String url = String.format("%s/mining/modify_login_password", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        // Expects UserManager to already hold account info. The account's phone number is sent
        // along with the two hashes.
        request.addParam("phone", UserManager.getInstance().getAccountInfo().getPhone());
        request.addParam("new_password", password);
        request.addParam("confirm_password", confirmPassword);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject json, boolean success) {
                if (success) {
                    // Success shows no toast and leaves the screen through the activity's back
                    // handling.
                    getActivity().onBackPressed();
                } else {
                    ToastUtil.show(getActivity(), HttpRequest2.getErrorMessage(json, msg, "未知错误"));
                }
            }

            @Override
            public boolean isValid() {
                return ModifyPasswordFragment.this.isActive();
            }
        });
    }

    @Override
    public void onReload(int type) {
        showTitle();
    }
}
