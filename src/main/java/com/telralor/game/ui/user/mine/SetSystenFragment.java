/*
 * Builds the system settings screen: a version label, an auto-login switch, an online-mode switch
 * shown only in debug builds, and rows for clearing the cache and changing the password. Flipping
 * the mode switch stores the new mode in GameApp, toasts, and starts a countdown timer whose tick
 * logs the user out; the logout callback then restarts the app. The clear-cache row asks for
 * confirmation, then empties the cache and temp directories with deleteRecursively and keeps those
 * directories. rootView is kept in a field because the confirm dialog is shown against it.
 */
package com.telralor.game.ui.user.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telralor.game.GameApp;
import com.telralor.game.account.UserManager;
import com.telralor.game.login.LoginCallbacks;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ui.SwitchView;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.ConfirmDialog;
import com.telralor.game.util.CountdownTimer;
import com.telralor.game.wakuang.R;

import java.io.File;

public class SetSystenFragment extends FragmentRoot implements View.OnClickListener {

    private View rootView;

    /**
     * Held in a field so the tick callback, an anonymous class created before the assignment
     * finishes, can reach its own timer and stop it.
     */
    CountdownTimer countdownTimer = null;
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
                                @Nullable Bundle savedInstanceState) {
        rootView = null;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_set_systen, container, false);
        }
        initTitleBar();
        initViews(rootView);
        return rootView;
    }

    private void initViews(View rootView) {

        TextView tvBanben = (TextView)rootView.findViewById(R.id.tv_show_banben);
        String banben = GameApp.getVersionName(this.getActivity());
        // The label's layout text acts as the format pattern, and its placeholder receives the
        // version name from GameApp.
        String output = String.format(tvBanben.getText().toString(), banben);
        // In debug builds an extra suffix is appended after the formatted version text.
        if (GameApp.isDebug() ) {
            output += "(内测版)";
        }
        tvBanben.setText(output);

        final SwitchView autoLoginSwitch = (SwitchView)rootView.findViewById(R.id.auto_login_switch_btn);
        // The auto-login switch always starts in the on state, and its listener only mirrors each
        // toggle back onto the switch itself.
        autoLoginSwitch.setState(true);
        autoLoginSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(View view) {
                autoLoginSwitch.setState(true);
            }

            @Override
            public void toggleToOff(View view) {
                autoLoginSwitch.setState(false);
            }
        });

        // The mode row is made visible only here, so in non-debug builds its switch never gets a
        // listener.
        if (GameApp.isDebug() ) {
            rootView.findViewById(R.id.switch_online_mode_ll).setVisibility(View.VISIBLE);

            final TextView onlineModeDes = (TextView)rootView.findViewById(R.id.online_mode_des);
            final SwitchView onlineModeSwitch = (SwitchView)rootView.findViewById(R.id.online_mode_switch_btn);

            // Label and switch start from the stored offline flag: a false flag shows the switch
            // on, meaning online.
            if (GameApp.isOfflineMode()) {
                onlineModeDes.setText("线上模式[已关闭]");
                onlineModeSwitch.setState(false);
            } else {
                onlineModeDes.setText("线上模式[已开启]");
                onlineModeSwitch.setState(true);
            }
            onlineModeSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                @Override
                public void toggleToOn(View view) {
                    onlineModeDes.setText("线上模式[已开启]");
                    onlineModeSwitch.setState(true);
                    applyOnlineMode(view, true);
                }

                @Override
                public void toggleToOff(View view) {
                    onlineModeDes.setText("线上模式[已关闭]");
                    onlineModeSwitch.setState(false);
                    applyOnlineMode(view, false);
                }
            });
        }

        LinearLayout llClearCache = (LinearLayout)rootView.findViewById(R.id.ll_clear_cache);
        LinearLayout llModifyPassword = (LinearLayout)rootView.findViewById(R.id.ll_modify_password);
        llClearCache.setOnClickListener(this);
        llModifyPassword.setOnClickListener(this);
    }

    private void applyOnlineMode(View view, boolean isOnlineMode) {
        // The stored flag is the inverse of the switch, so turning online on stores offline mode
        // as false.
        GameApp.setOfflineMode(!isOnlineMode);

        if (isOnlineMode) {
            ToastUtil.show(getActivity(), "已切换成线上模式, 应用3s后将自动重启生效");
        } else {
            ToastUtil.show(getActivity(), "已切换成线下模式, 应用3s后将自动重启生效");
        }

        // The restart runs from the timer callback rather than right away, so the toast is shown
        // first.
        countdownTimer = new CountdownTimer(new CountdownTimer.CountdownListener(){
            @Override
            public void onTick(int second) {
                // The tick handler stops the timer before starting the logout.
                countdownTimer.stop(second);

                UserManager.getInstance().logout(new LoginCallbacks.ResultCallback() {
                    @Override
                    public void onResult(int apiErrCode) {
                        // The app restarts whatever apiErrCode the logout reports, so a failed
                        // logout still restarts.
                        GameApp.restartApp(SetSystenFragment.this.getActivity());
                    }
                });
            }
        });
        countdownTimer.start(1000, 3000, 1000);
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(this.getActivity());
        titleBar.setTitle("系统设置");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);

    }

    @Override
    public void onReload(int type) {
        initTitleBar();
    }

    @Override
    public void onClick(View v) {
        // Both rows share this fragment as their click listener and are told apart by view id.
        switch (v.getId()) {
            case R.id.ll_modify_password:
                FragmentNavigator.startFragment(this, new ModifyPasswordFragment(),
                        0, false);
                break;
            case R.id.ll_clear_cache:
                ConfirmDialog dialog = new ConfirmDialog(getActivity(), "是否清除缓存？", new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // Passing false keeps the cache and temp directories themselves and
                        // removes only what they contain.
                        deleteRecursively(new File(GameApp.getCachePath(null)), false);
                        deleteRecursively(new File(GameApp.getTempPath(null)), false);
                        Toast.makeText(getContext(), "清除缓存完成", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                dialog.show(rootView);
                break;
        }
    }

    //递归删除文件夹
    public void deleteRecursively(File file, boolean deleteDir) {
        // Removes files and, through recursion with deleteDir true, every nested subdirectory;
        // deleteDir only decides whether the given directory itself goes. For cache/a.png and
        // cache/sub/b.png with deleteDir false, a.png, b.png and sub are deleted and cache stays.
        // A path that is neither a file nor a directory, such as one that does not exist, is left
        // alone, and the results of delete are not checked.
        if (file.isFile()) {
            file.delete();
        } else if (file.isDirectory()) {
            File[] files = file.listFiles();
            // An empty directory, or one whose listing returns null, is deleted here only when
            // deleteDir is true.
            if (files == null || files.length == 0) {
                if (deleteDir) {
                    file.delete();
                }
                return;
            }
            for (File child : files) {
                // Children are always removed together with their own directories, so only the top
                // call can keep its folder.
                deleteRecursively(child, true);
            }
            if (deleteDir) {
                file.delete();
            }
        }
    }
}
