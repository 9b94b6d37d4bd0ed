/*
 * Builds the login screen, fills a list with the account ids saved by earlier logins, and sends
 * the typed account with its encrypted password through UserManager. Both callbacks arrive later
 * and check isActive first, so a closed screen ignores them. A successful login sets RESULT_OK on
 * the host activity and closes it, first starting MainActivity when the host is NewLoginActivity;
 * a failed one shows the server's message. The other two links open the forgot-password fragment
 * and the register activity.
 */
package com.telralor.game.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.telralor.game.account.UserManager;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.logic.crypto.PasswordUtil;
import com.telralor.game.logic.user.AccountInfo;
import com.telralor.game.login.LoginCallbacks;
import com.telralor.game.ui.login.RegisterActivity;
import com.telralor.game.ui.user.ForgetPassWordFragment;
import com.telralor.game.wakuang.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 登录: account and password, the accounts saved by earlier logins, and forgot password.
 */
public class NewLoginFragment extends FragmentRoot implements View.OnClickListener {
    private EditText accountEdit;
    private EditText passwordEdit;
    private ArrayAdapter<String> savedAdapter;

    @Override
    protected View createView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_login, null);
        initTitleBar();
        accountEdit = rootView.findViewById(R.id.edit_account);
        passwordEdit = rootView.findViewById(R.id.edit_password);
        rootView.findViewById(R.id.tv_login).setOnClickListener(this);
        rootView.findViewById(R.id.tv_forget_password).setOnClickListener(this);
        rootView.findViewById(R.id.tv_register_now).setOnClickListener(this);

        ListView savedList = rootView.findViewById(R.id.listv_saved_accounts);
        // Starts empty; loadSavedAccounts adds the ids when the query answers.
        savedAdapter = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_list_item_1);
        savedList.setAdapter(savedAdapter);
        savedList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Picking a saved account fills only the account field; the password must still be
                // typed.
                accountEdit.setText(savedAdapter.getItem(position));
            }
        });
        loadSavedAccounts();
        return rootView;
    }

    private void initTitleBar() {
        // A new TitleBar is set up on every call, and onReload calls this again to set the title
        // anew.
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("登录");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onReload(int type) {
        initTitleBar();
    }

    private void loadSavedAccounts() {
        UserManager.getInstance().getLoginManager().loadSavedAccounts(new LoginCallbacks.AccountCallback() {
            @Override
            public void onQueried(ArrayList<HashMap<String, Object>> accounts) {
                if (!isActive()) {
                    return;
                }
                // Each map carries the id under item_account_id; the adapter appends, so the ids
                // show in the order given.
                for (HashMap<String, Object> account : accounts) {
                    savedAdapter.add((String) account.get("item_account_id"));
                }
            }

            @Override
            public void onSaved() {
            }

            @Override
            public void onDeleted() {
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_login:
                login();
                break;
            case R.id.tv_forget_password:
                CommonFragmentActivity.startFragment(getActivity(), ForgetPassWordFragment.class.getName());
                break;
            case R.id.tv_register_now:
                startActivity(new Intent(getActivity(), RegisterActivity.class));
                break;
            default:
                break;
        }
    }

    private void login() {
        // The account is trimmed, but the password is taken as typed, spaces included.
        String account = accountEdit.getText().toString().trim();
        String password = passwordEdit.getText().toString();
        // Empty fields warn by toast and send nothing.
        if (account.length() == 0) {
            ToastUtil.show(getContext(), "请输入账号!");
            return;
        }
        if (password.length() == 0) {
            ToastUtil.show(getContext(), "请输入密码!");
            return;
        }
        // UserManager.login gets the password only in its PasswordUtil.encrypt form.
        UserManager.getInstance().login(account, PasswordUtil.encrypt(password), new LoginCallbacks.LoginCallback() {
            @Override
            public void onLoginResult(boolean success, AccountInfo accountInfo, String msg) {
                // The reply may come after the user has left; a fragment that is no longer active
                // must not touch getActivity, which could then be null.
                if (!isActive()) {
                    return;
                }
                if (success) {
                    getActivity().setResult(Activity.RESULT_OK);
                    // When another activity hosts this fragment, that activity only gets RESULT_OK
                    // and finishes, returning to its caller.
                    if (getActivity() instanceof NewLoginActivity) {
                        // The login of the app's start goes on to the main screen.
                        startActivity(new Intent(getActivity(), MainActivity.class));
                    }
                    getActivity().finish();
                } else {
                    ToastUtil.show(getContext(), msg);
                }
            }
        });
    }
}
