/*
 * Builds the personal center screen: a profile header, a list of support contacts, links to
 * profile editing, the official-account QR screen and password change, cache clearing, logout,
 * and, in debug builds, a switch between online and offline modes. createView wires the views
 * first and then fires two server requests, loadProfile and loadAssistantInfo. Their callbacks
 * write into the header views and assistantList, so they rely on initViews having run. onReload
 * repeats only the profile load. Clicks are routed through onClick by view id, and both cache
 * clearing and logout go through a ConfirmDialog first.
 */
package com.telralor.game.ui.user.mine;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.telralor.game.GameApp;
import com.telralor.game.account.UserManager;
import com.telralor.game.login.LoginCallbacks;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ui.SwitchView;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.ui.NewLoginActivity;
import com.telralor.game.ui.component.ConfirmDialog;
import com.telralor.game.ui.component.ListViewVScrollView;
import com.telralor.game.ui.component.RoundImageView;
import com.telralor.game.util.CountdownTimer;
import com.telralor.game.util.ImageLoader;
import com.telralor.game.wakuang.R;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PersonalCenterFragment extends FragmentRoot implements View.OnClickListener {

    /**
     * Holds the parsed personal_center items. Only the first entry drives the header.
     */
    private ArrayList<UserProfile> profiles = new ArrayList<UserProfile>();

    private RoundImageView headImage;
    private TextView nameView;
    private TextView sexView;

    private AssistantAdapter assistantAdapter;

    private ArrayList<AssistantInfo> assistantList = new ArrayList<AssistantInfo>();

    /**
     * Kept as a field because the listener built in switchOnlineMode must reach the timer it
     * belongs to in order to stop it.
     */
    CountdownTimer countdownTimer = null;

    /**
     * Stored so the confirm dialogs in onClick can be shown against this screen's root view.
     */
    private View rootView;

    @Nullable
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = null;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_personal_center, null);
        }
        // initViews must come first, because the request callbacks write into headImage, nameView,
        // sexView and assistantAdapter, which it assigns.
        initViews(rootView);
        setupTitleBar();

        loadProfile();
        loadAssistantInfo();
        return rootView;
    }

    // 获取个人信息
    private void loadProfile() {
        // Cleared so a reload from onReload does not stack entries. If the request fails, the
        // list stays empty and the header keeps its current values.
        profiles.clear();
        String url = String.format("%s/mining/personal_center", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        HttpRequest2.ApiCallback cb = new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object sender, String msg, JSONObject jo, boolean success) {
                String errmsg;
                if (success) {

                    try {
                        // A response without "items" throws here and is caught, so profiles stays
                        // empty and the header is left unchanged.
                        JSONArray ja = (JSONArray) jo.get("items");
                        if (ja != null) {
                            if (ja.length() > 0) {
                                for (int i = 0; i < ja.length(); ++i) {
                                    JSONObject itemObject = ja.getJSONObject(i);

                                    UserProfile item = new UserProfile();
                                    item.picUrl = JsonUtil.getString(itemObject, "t_pic");
                                    item.nickName = JsonUtil.getString(itemObject, "nick_name");
                                    item.phone = JsonUtil.getString(itemObject, "phone");
                                    item.grade = JsonUtil.getString(itemObject, "grade");
                                    item.sex = JsonUtil.getString(itemObject, "sex");
                                    item.address = JsonUtil.getString(itemObject, "address");
                                    profiles.add(item);

                                }
                            }
                        }

                    } catch (JSONException jex) {
                        jex.printStackTrace();
                    }
                } else {
                    errmsg = HttpRequest2.getErrorMessage(jo, msg, "未知错误");
                    ToastUtil.show(getActivity(), errmsg);
                }

                // Runs after both branches. With more than one item, only index 0 is shown.
                if (profiles.size() > 0) {
                    UserProfile profile = profiles.get(0);

                    if (profile.picUrl != null && profile.picUrl.length() > 0) {
                        ImageLoader.load(profile.picUrl, headImage, false);
                    }
                    else  {
                        headImage.setImageResource(R.drawable.head_def);
                    }

                    // A null or empty nickname shows the anonymous-user label instead, so the name
                    // view is never left with a blank value from the server.
                    if (profile.nickName != null && profile.nickName.length() > 0) {
                        nameView.setText(profile.nickName);
                    }
                    else {
                        nameView.setText("匿名用户");
                    }

                    // An empty sex value leaves the text view as it was rather than clearing it.
                    if (profile.sex != null && profile.sex.length() > 0) {
                        sexView.setText(profile.sex);
                    }
                }
            }

            @Override
            public boolean isValid() {
                // Each request callback in this fragment takes its validity from the fragment's
                // isActive state.
                return PersonalCenterFragment.this.isActive();
            }
        };
        request.execute(cb);
    }

    private void initViews(View rootView) {
        TextView changePersonInfoTv = (TextView) rootView.findViewById(R.id.tv_change_personal_info);
        changePersonInfoTv.setOnClickListener(this);

        headImage = (RoundImageView) rootView.findViewById(R.id.img_head);
        nameView = (TextView) rootView.findViewById(R.id.tv_name);
        sexView = (TextView) rootView.findViewById(R.id.tv_sex);

        // 客服列表
        ListViewVScrollView personalCustomerLv = (ListViewVScrollView) rootView.findViewById(R.id.listv_customer);
        assistantAdapter = new AssistantAdapter();
        personalCustomerLv.setAdapter(assistantAdapter);

        // 公众号
        LinearLayout gongzhonghaLinearLayout = (LinearLayout) rootView.findViewById(R.id.ll_gongzhongaho);
        gongzhonghaLinearLayout.setOnClickListener(this);

        // 版本号
        TextView versionInfoView = (TextView) rootView.findViewById(R.id.tv_show_banben);
        // The layout's own text for this view is used as a format string, and any format specifier
        // in it receives the version name. Debug builds get an extra label appended after
        // formatting.
        String versionInfo = versionInfoView.getText().toString();
        versionInfo = String.format(versionInfo,  GameApp.getVersionName(getActivity()));
        if (GameApp.isDebug()) {
            versionInfo += "(内测版)";
        }
        versionInfoView.setText(versionInfo);

        // 开启自动登录开关
        final SwitchView autoLoginSwitch = (SwitchView) rootView.findViewById(R.id.auto_login_switch_btn);
        // The switch is set on each time the screen is built. Its listener only sets the switch's
        // own state to match the toggle.
        autoLoginSwitch.setState(true);
        autoLoginSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
            @Override
            public void toggleToOn(View v) {
                autoLoginSwitch.setState(true);
            }

            @Override
            public void toggleToOff(View v) {
                autoLoginSwitch.setState(false);
            }
        });


        // The online/offline row is shown only in debug builds. Its label and switch start from
        // GameApp.isOfflineMode, so offline mode means the switch is off.
        if (GameApp.isDebug()) {
            rootView.findViewById(R.id.switch_online_mode_ll).setVisibility(View.VISIBLE);
            final TextView onlineModeDes = (TextView) rootView.findViewById(R.id.online_mode_des);
            final SwitchView onlineModeSwitch = (SwitchView) rootView.findViewById(R.id.online_mode_switch_btn);
            if (GameApp.isOfflineMode()) {
                onlineModeDes.setText("线上模式[已关闭]");
                onlineModeSwitch.setState(false);
            }
            else {
                onlineModeDes.setText("线上模式[已开启]");
                onlineModeSwitch.setState(true);
            }

            onlineModeSwitch.setOnStateChangedListener(new SwitchView.OnStateChangedListener() {
                @Override
                public void toggleToOn(View v) {
                    // Each toggle updates the label and the switch before calling
                    // switchOnlineMode, which stores the new mode and schedules the restart.
                    onlineModeDes.setText("线上模式[已开启]");
                    onlineModeSwitch.setState(true);
                    switchOnlineMode(v, true);
                }

                @Override
                public void toggleToOff(View v) {
                    onlineModeDes.setText("线上模式[已关闭]");
                    onlineModeSwitch.setState(false);
                    switchOnlineMode(v, false);
                }
            });
        }


        // 清除缓存
        LinearLayout clearCacheLinearLayout = (LinearLayout) rootView.findViewById(R.id.ll_clear_cache);
        clearCacheLinearLayout.setOnClickListener(this);

        // 修改密码
        LinearLayout modifyPasswordLinearLayout = (LinearLayout) rootView.findViewById(R.id.ll_modify_password);
        modifyPasswordLinearLayout.setOnClickListener(this);

        // 退出登录
        TextView quitLoginTv = (TextView) rootView.findViewById(R.id.tv_quit_register);
        quitLoginTv.setOnClickListener(this);
    }

    private void switchOnlineMode(View v, boolean isOnline) {
        // The stored flag is the inverse of the switch. Switching online sets offline mode to
        // false, and switching offline sets it to true.
        GameApp.setOfflineMode(!isOnline);
        if (isOnline) {
            ToastUtil.show(getActivity(), "已切换成线上模式, 应用3s后将自动重启生效");
        }
        else {
            ToastUtil.show(getActivity(), "已切换成线下模式, 应用3s后将自动重启生效");
        }

        countdownTimer = new CountdownTimer(new CountdownTimer.CountdownListener() {
            @Override
            public void onTick(int secondsUntilFinished) {
                // The timer is stopped inside its own tick before the sync starts. The restart
                // happens only when syncUserData calls back, so it waits for that result rather
                // than for a fixed delay.
                countdownTimer.stop(secondsUntilFinished);

                UserManager.getInstance().syncUserData(new LoginCallbacks.ResultCallback() {
                    @Override
                    public void onResult(int requestId) {
                        GameApp.restartApp(getActivity());
                    }
                });
            }
        });
        countdownTimer.start(1000, 3000, 1000);
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("个人中心");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    /**
     * Only the profile is reloaded here; the assistant list is fetched once, in createView.
     */
    @Override
    public void onReload(int type) {
        loadProfile();
        setupTitleBar();
    }

    public class UserProfile {
        public String picUrl; // 头像
        public String nickName; // 名称
        public String phone; // 电话
        public String grade; // 等级
        public String sex; // 性别
        public String address; // 地址
    }

    public class AssistantInfo {
        public String type; // 0复制 1电话
        public String title; // 标题
        public String text; // 内容
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Profile editing and the QR screen open through CommonFragmentActivity by class name.
            // Password change is pushed with FragmentNavigator from this fragment.
            case R.id.tv_change_personal_info:
                CommonFragmentActivity.startFragment(getActivity(), ChangePersonalInfoFragment.class.getName());
                break;
            case R.id.ll_gongzhongaho:
                CommonFragmentActivity.startFragment(getActivity(), PersonalShowZxingFragment.class.getName());
                break;
            case R.id.ll_modify_password:
                FragmentNavigator.startFragment(this, new ModifyPasswordFragment(), 0, false);
                break;
            case R.id.ll_clear_cache:
                ConfirmDialog confirmDialog = new ConfirmDialog(getActivity(), "是否清除缓存？", new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        // Both roots are passed with delete set to false, so their contents are
                        // removed but the cache and data directories themselves remain.
                        clearCache(new File(GameApp.getCachePath(null)), false);
                        clearCache(new File(GameApp.getDataPath(null)), false);
                        Toast.makeText(getContext(), "清除缓存完成", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                confirmDialog.show(rootView);
                break;
            case R.id.tv_quit_register:
                //退出登入

                ConfirmDialog logoutConfirmDialog = new ConfirmDialog(getActivity(), "是否退出登录？", new ConfirmDialog.ConfirmCallback() {
                    @Override
                    public void onConfirm() {
                        logout();
                    }

                    @Override
                    public void onCancel() {

                    }
                });
                logoutConfirmDialog.show(rootView);
                break;
            default:
                break;

        }
    }

    /**
     * Asks the server to end the session. Local login state is cleared only after the server
     * answers with success, so a failed call keeps the user signed in on this device and just
     * shows the error.
     */
    private void logout() {
        String serviceUrl = HttpRequest2.baseUrl + "/mining/logout";
        HttpRequest2 request = new HttpRequest2(serviceUrl, 1);

        request.addParam("os", "2");
        request.addParam("app_id", "com.telralor.game.wakuang");
        request.addParam("device_id", GameApp.deviceId);

        HttpRequest2.ApiCallback cb = new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object sender, String msg, JSONObject jo, boolean success) {
                String errmsg;

                if (success) {
                    UserManager.getInstance().clearLoginState();
                    UserManager.getInstance().getLoginManager().logoutLocal();

                    // 返回到登入页面
                    getActivity().setResult(1);
                    Intent intent = new Intent(getActivity(), NewLoginActivity.class);
                    startActivity(intent);
                    getActivity().finish();
                } else {
                    errmsg = HttpRequest2.getErrorMessage(jo, msg, "未知错误");
                    ToastUtil.show(getActivity(), errmsg);
                }
            }

            @Override
            public boolean isValid() {
                return PersonalCenterFragment.this.isActive();
            }
        };
        request.execute(cb);
    }

    // 清除缓存
    public void clearCache(File dir, boolean delete) {
        if (dir.isFile()) {
            dir.delete();
        } else if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            // listFiles returns null when the directory cannot be listed. That case and an empty
            // directory both end here, and the directory is removed only when delete is true.
            if (files == null || files.length == 0) {
                if (delete) {
                    dir.delete();
                }
                return;
            }
            for (File file : files) {
                clearCache(file, true);
            }
            if (delete) {
                dir.delete();
            }
        }
    }


    private void loadAssistantInfo() {
        // Cleared before the request. The adapter is notified once the response arrives, on
        // success or on failure.
        assistantList.clear();
        String url = String.format("%s/Mining/get_assistant_info", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        HttpRequest2.ApiCallback cb = new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object sender, String msg, JSONObject jo, boolean success) {
                String errmsg;
                if (success) {

                    try {
                        JSONArray ja = (JSONArray) jo.get("items");
                        if (ja != null) {
                            if (ja.length() > 0) {
                                for (int i = 0; i < ja.length(); ++i) {
                                    JSONObject itemObject = ja.getJSONObject(i);

                                    AssistantInfo item = new AssistantInfo();
                                    item.type = JsonUtil.getString(itemObject, "type");
                                    item.title = JsonUtil.getString(itemObject, "title");
                                    item.text = JsonUtil.getString(itemObject, "text");
                                    assistantList.add(item);

                                }
                            }
                        }

                    } catch (JSONException jex) {
                        jex.printStackTrace();
                    }
                } else {
                    errmsg = HttpRequest2.getErrorMessage(jo, msg, "未知错误");
                    ToastUtil.show(getActivity(), errmsg);
                }

                // Notified on both branches, so a failed request shows an empty contact list.
                assistantAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean isValid() {
                return PersonalCenterFragment.this.isActive();
            }
        };
        request.execute(cb);
    }

    public class AssistantViewHolder {
        public TextView titleView;
        public TextView textView;
        public ImageView actionIcon;
    }

    class AssistantAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return assistantList.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycled rows reuse the AssistantViewHolder stored in their tag. New rows inflate
            // the layout and look up the three views once.
            AssistantViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_customer_show_info, null);
                holder = new AssistantViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_customer_title);
                holder.textView = (TextView) convertView.findViewById(R.id.tv_customer_text);
                holder.actionIcon = (ImageView) convertView.findViewById(R.id.img_customer_pic);

                convertView.setTag(holder);
            } else {
                holder = (AssistantViewHolder) convertView.getTag();
            }

            if (assistantList.size() > 0) {
                final AssistantInfo info = (AssistantInfo) assistantList.get(position);

                // A final copy of the holder lets the click listener below read this row's text
                // view.
                final AssistantViewHolder captured = holder;

                // A full-width colon is appended to every title.
                holder.titleView.setText(info.title + "：");
                holder.textView.setText(info.text);
                // The type string picks the action icon: "0" gives the copy icon and "1" the dial
                // icon, matching the two actions in the click listener below.
                if (info.type.equals("0")) {
                    holder.actionIcon.setImageResource(R.drawable.ic_wk_fuzhi);
                }
                else if (info.type.equals("1")) {
                    holder.actionIcon.setImageResource(R.drawable.calling_detail);
                }

                // The listener is set again on every bind, so a recycled row acts on its current
                // AssistantInfo and not the one it showed before.
                holder.actionIcon.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Both actions take their value from the row's text view, which this bind
                        // filled from info.text. Dialing uses ACTION_DIAL with a tel: URI, which
                        // opens the dialer with the number filled in rather than placing the call.
                        if (info.type.equals("0")) {
                            // 复制
                            ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                            // 将文本内容放到系统剪贴板里。
                            cmb.setText((captured.textView).getText());
                            ToastUtil.show(getContext(), "已复制到剪切板");
                        }
                        else if (info.type.equals("1")) {
                            // 拨打电话
                            Intent intent = new Intent(Intent.ACTION_DIAL);
                            Uri data = Uri.parse("tel:" + (captured.textView).getText().toString());
                            intent.setData(data);
                            startActivity(intent);
                        }
                    }
                });
            }

            return convertView;
        }
    }
}
