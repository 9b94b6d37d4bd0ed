/*
 * Builds the main screen: four tab pages inside a ViewPager, switched by four bottom tab buttons,
 * plus start-up popups. initViews fills the tabs list and creates the pager before selecting the
 * first tab; bindTabClicks then routes each button through selectTab, which keeps the page, pager
 * position and button states in step. On the first resume in the process the announcement is
 * checked. Without an enabled announcement, or after the update dialog is cancelled, a promotion
 * popup is loaded and the first-login welcome request is sent.
 */
package com.telralor.game.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.telralor.game.GameApp;
import com.telralor.game.LocalStore;
import com.telralor.game.util.MoneyFormatter;
import com.telralor.game.util.UrlUtils;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.framework.BaseFragment;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.announcement.AnnouncementManager;
import com.telralor.game.ui.component.BasePopupWindow;
import com.telralor.game.ui.component.PromotionPopup;
import com.telralor.game.ui.component.UpdateDialog;
import com.telralor.game.ui.user.home.AddPowerDialog;
import com.telralor.game.wakuang.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 主页面，有四个tab面板
 */
public class MainFragment extends FragmentRoot implements CommonFragmentActivity.BackPressListener {

    /*tab页面，在下边menu出现4个tab，表示为4个页面*/
    public static final int TAB_HOME = 0;

    /**
     * Each constant is at once the page's index in tabs, its pager position and its index into the
     * button ids in selectTab.
     */
    public static final int TAB_CANDY = 1;
    public static final int TAB_MARKET = 2;
    public static final int TAB_PERSONA = 3;
    public static final int TAB_COUNT = 4;

    /**
     * Static, so it survives new fragment instances and the announcement check runs once per
     * process.
     */
    static boolean firstResume = true;

    View rootView;
    ViewPager viewPager;
    private boolean pendingReset;

    private int lastTab = 0;
    // 当前选中的tab，默认为TAB_HOME
    int currentTab = 0;
    // 4个tab页面
    ArrayList<BaseFragment> tabs = new ArrayList<BaseFragment>(4);

    /**
     * 显示最后一次按下back键的时间
     */
    private long lastBackPressTime = 0L;

    @Override
    protected View createView(final LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.main_fragment, null);
        // The load callback is empty; checkAnnouncement reads the manager later, and a null
        // announcement at that point sends it straight to the startup checks.
        AnnouncementManager.getInstance().request(new AnnouncementManager.AnnouncementCallback() {
            @Override
            public void onLoaded() {

            }
        });

        setupTitleBar();

        // Tabs and pager must exist before bindTabClicks hooks up buttons that call selectTab.
        initViews();
        bindTabClicks();
        return rootView;
    }

    @Override
    public void onReload(int type) {
        setupTitleBar();

        // Registers this fragment for back presses again and passes the reload type to the page
        // now on screen.
        setBackPressListener(true, MainFragment.this);
        tabs.get(currentTab).onRefresh(type);
    }

    private void setupTitleBar() {
        // Each call builds a new TitleBar with an empty title, hidden left icon and right side,
        // and no background.
        TitleBar mineTitle = new TitleBar(this.getActivity());
        mineTitle.setTitle("");
        mineTitle.setLeftIconVisible(false);
        mineTitle.setRightVisible(false);
        mineTitle.hideBackground();
    }

    /**
     * 用于响应返回键
     */
    @Override
    public boolean onBackPressed() {
        // Same two-second double-press rule as MainActivity; the second press finishes the
        // activity and exits, and returning true marks the press as handled.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtil.show(getActivity(), getString(R.string.exitapp_toast));
            lastBackPressTime = System.currentTimeMillis();
        } else {
            getActivity().finish();
            GameApp.exitApp(getActivity());
        }
        return true;// 消息被消费
    }

    /**
     * 初始化各个主界面，four pagers
     */
    private void initViews() {

        LinearLayout ll_show_market = (LinearLayout) rootView.findViewById(R.id.ll_show_market);
        // Only the market button's container is hidden; the market page stays in the pager.
        if (GameApp.isMarketHidden()) {
            ll_show_market.setVisibility(View.GONE);
        } else {
            ll_show_market.setVisibility(View.VISIBLE);
        }
        // selectTab reads tabs and viewPager, so the pager has to be built first.
        initPager();

        selectTab(currentTab); // init
    }

    void initPager() {
        NewHomeFragment homePage = new NewHomeFragment(this);

        // Adding the pages in ascending order keeps each one at the list index named by its TAB_
        // constant.
        tabs.add(TAB_HOME, homePage);

        CandyFragment minePage = new CandyFragment(this);

        tabs.add(TAB_CANDY, minePage);
        MarketFragment hangqingPage = new MarketFragment(this);

        tabs.add(TAB_MARKET, hangqingPage);

        PersonalPageFragment myPage = new PersonalPageFragment(this);

        tabs.add(TAB_PERSONA, myPage);

        viewPager = (ViewPager) rootView.findViewById(R.id.pager);
        viewPager.setVisibility(View.VISIBLE);

        viewPager.setAdapter(new TabPagerAdapter());
    }

    private class TabPagerAdapter extends PagerAdapter {
        @Override
        public int getCount() {
            return TAB_COUNT;
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        /**
         * Each page's content view is both added to the container and returned as the key, which
         * isViewFromObject matches by identity. getCount limits positions to 0–3, so the pager
         * never reaches the fall-through to super.
         */
        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            switch (position) {
                case TAB_HOME: {
                    BaseFragment page = tabs.get(TAB_HOME);
                    container.addView(page.getContentView());
                    return page.getContentView();
                }
                case TAB_CANDY: {
                    BaseFragment page = tabs.get(TAB_CANDY);
                    container.addView(page.getContentView());
                    return page.getContentView();
                }
                case TAB_MARKET: {
                    BaseFragment page = tabs.get(TAB_MARKET);
                    container.addView(page.getContentView());
                    return page.getContentView();
                }
                case TAB_PERSONA: {
                    BaseFragment page = tabs.get(TAB_PERSONA);
                    container.addView(page.getContentView());
                    return page.getContentView();
                }
            }
            return super.instantiateItem(container, position);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Only the view leaves the container; the page object stays in tabs, and its view is
            // added again when the pager needs it.
            View view = (View) object;
            container.removeView(view);
        }
    }

    /**
     * index must be 0–3; any other value throws from tabs.get before anything changes.
     */
    public void selectTab(int index) {
        BaseFragment frag = tabs.get(index);
        if (frag != null) {
            frag.onSelected();
        }

        viewPager.setCurrentItem(index);

        // Ordered to match the TAB_ constants.
        int resIds[] = {
                R.id.HomePageTab, R.id.CandyPageTab, R.id.HangqingPageTab, R.id.PersonaPageTab};
        boolean selectedStates[] = new boolean[resIds.length];
        for (int i = 0; i < selectedStates.length; i++) {
            selectedStates[i] = false;
        }
        // Exactly one button ends up selected; for index 2 only HangqingPageTab is.
        selectedStates[index] = true;

        for (int i = 0; i < resIds.length; i++) {
            rootView.findViewById(resIds[i]).setSelected(selectedStates[i]);
        }
    }

    FragmentRoot.ResultListener resultListener = new FragmentRoot.ResultListener() {
        @Override
        public boolean onResult(int requestCode, int resultCode, Intent data) {
            // The listener removes itself first, so it handles a single result.
            MainFragment.this.setResultListener(null);

            // Request code 257 returning RESULT_OK switches to the personal tab.
            if (requestCode == 257 && resultCode == Activity.RESULT_OK) {
                {
                    currentTab = TAB_PERSONA;
                    selectTab(currentTab);
                }
            }

            return false;
        }
    };

    @Override
    public void onResume() {
        super.onResume();

        if (firstResume) {
            firstResume = false;
            // A zero delay still posts to the view's message queue, so the check runs after the
            // current resume has finished rather than inside it.
            rootView.postDelayed(new Runnable() {
                @Override
                public void run() {
                    checkAnnouncement();
                }
            }, 0);

        }
    }

    private void bindTabClicks() {
        rootView.findViewById(R.id.HomePageTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentTab = TAB_HOME;
                selectTab(currentTab);
            }
        });

        rootView.findViewById(R.id.CandyPageTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentTab = TAB_CANDY;
                selectTab(currentTab);
            }
        });

        rootView.findViewById(R.id.HangqingPageTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                currentTab = TAB_MARKET;
                selectTab(currentTab);
            }
        });

        rootView.findViewById(R.id.PersonaPageTab).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pendingReset = false;
                currentTab = TAB_PERSONA;
                selectTab(currentTab);
            }
        });
    }

    /**
     * 显示首次登录庆祝提示框
     */
    private void showFirstLoginDialog() {

        // The welcome dialog depends only on the reply's ok flag. The reply data is not
        // read.
        String url = String.format("%s/mining/is_first_login", HttpRequest2.baseUrl);
        HttpRequest2 req = new HttpRequest2(url, 1);
        req.execute(new HttpRequest2.ApiCallback() {
            @Override
            public boolean isValid() {
                // Ties the result to the fragment's lifetime through isActive, since the dialog
                // needs getActivity and rootView.
                return MainFragment.this.isActive();
            }

            @Override
            public void onResult(Object data, String message, JSONObject json, boolean ok) {
                // A reply that is not ok shows nothing.
                if (ok) {

                    AddPowerDialog dlg = new AddPowerDialog(getActivity(), "欢迎进入挖矿宝", "你已成功注册挖矿宝，获得10点算力，查看“矿工宝典”了解更多玩法！", "");
                    dlg.setDismissListener(new BasePopupWindow.PopupDismissListener() {
                        @Override
                        public void onDismiss(BasePopupWindow.PopupDismissEvent e) {

                        }
                    });
                    dlg.show(rootView);
                }
            }
        });
    }

    /**
     * 提示加入群组
     */
    private void showQunzuDialog(){

        // Opens a BottomDialog-styled dialog whose close row dismisses it.
        final Dialog dialog = new Dialog(getContext(),R.style.BottomDialog);
        View contentView = LayoutInflater.from(getContext()).inflate(R.layout.dialog_show_qunzu,null);
        LinearLayout btn_close_qunzu_dialog = (LinearLayout)contentView.findViewById(R.id.ll_close_qunzu_dialog);
        btn_close_qunzu_dialog.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(contentView);
        // Starts from the window's existing attributes, forces full width and content height, and
        // applies them after show.
        WindowManager.LayoutParams layoutParams = new WindowManager.LayoutParams();
        Window dialogWindow = dialog.getWindow();
        layoutParams.copyFrom(dialogWindow.getAttributes());
        layoutParams.width = ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
        dialog.show();
        dialogWindow.setAttributes(layoutParams);
    }



    // 检查更新
    private void checkAnnouncement() {
        final AnnouncementManager.Announcement ann = AnnouncementManager.getInstance().getAnnouncement();
        // A missing or disabled announcement skips the update dialog and goes straight to the
        // startup checks.
        if (ann == null || ann.enabled == false) {
            runStartupChecks();
            return;
        }

        showUpdateDialog(ann);
    }

    // 显示升级界面
    private void showUpdateDialog(final AnnouncementManager.Announcement ann) {
        String minVersion = ann.minVersion;
        // The dialog appears only when minVersion is set and compareVersion puts the installed
        // version name below it. Startup checks continue only from onCancel; onConfirm does
        // nothing here.
        if (minVersion != null && minVersion.length() > 0) {
            if (UrlUtils.compareVersion(GameApp.getVersionName(getActivity()), minVersion) < 0) {
                UpdateDialog dialog = new UpdateDialog(getActivity(), ann.title, ann.content, new UpdateDialog.UpdateCallback() {
                    @Override
                    public void onCancel() {
                        runStartupChecks();
                    }

                    @Override
                    public void onConfirm() {

                    }
                });
                dialog.showDialog();
            }
        }
    }


    private void runStartupChecks() {
        // Loads the promotion first, then sends the first-login request.
        loadPromotion();
        showFirstLoginDialog();
    }

    private void reportMallClick() {
        String url = HttpRequest2.baseUrl + "/Mall/click_update";
        HttpRequest2 req = new HttpRequest2(url, 0);
        req.execute(new HttpRequest2.ApiCallback() {
            @Override
            public boolean isValid() {
                return true;
            }

            @Override
            public void onResult(Object data, String message, JSONObject json, boolean ok) {
                //don't care
            }
        });
    }

    // 检查推广宣传
    private void loadPromotion() {

        // The promotion data is a static JSON file on STATIC_HOST.
        String url = String.format("%s/wkb/promotion.json", HttpRequest2.STATIC_HOST);
        HttpRequest2 req = new HttpRequest2(url, 0);
        req.load(new HttpRequest2.ApiCallback(false) {
            @Override
            public boolean isValid() {
                return MainFragment.this.isActive();
            }

            @Override
            public void onResult(Object data, String message, JSONObject json, boolean ok) {
                try {
                    if (ok) {
                        Object promotionObject = json.opt("promotion");
                        if (promotionObject != null) {
                            JSONArray array = (JSONArray) promotionObject;
                            // The loop stops at i < 1, so only the first entry is used; an empty
                            // array makes array.get(0) throw a JSONException, which the catch
                            // below logs.
                            for (int i = 0, size = array.length(); i < 1; i++) {
                                 JSONObject item = (JSONObject) array.get(i);
                                JsonUtil.getString(item, "title");

                                final String id = JsonUtil.getString(item, "id");
                                // With -1 no display count is kept, so the popup shows on every
                                // first resume.
                                int maxCount = JsonUtil.getInt(item, "max_count", -1);
                                String image = JsonUtil.getString(item, "image");
                                final String clickUrl = JsonUtil.getString(item, "click_url");

                                // Returning here ends onResult without a popup.
                                if (image.length() == 0 || id.length() == 0) {
                                    return;
                                }

                                String imageUrl;
                                // A relative image path is prefixed with STATIC_HOST; a value
                                // starting with "http" is used unchanged.
                                if (image.length() > 0 && image.startsWith("http") == false) {
                                    imageUrl = HttpRequest2.STATIC_HOST + image;
                                } else {
                                    imageUrl = image;
                                }

                                // Counts displays in LocalStore under "home_promotion" plus the
                                // id. With maxCount 3, the stored value goes from null to 1, 2 and
                                // 3 across three shows, and the fourth time 3 >= 3 returns without
                                // a popup. The first show always happens, even for maxCount 0.
                                if (maxCount != -1) {
                                    String key = "home_promotion" + id;
                                    String value = LocalStore.get(key);
                                    if (value == null) {
                                        LocalStore.put(key, "1");
                                    } else {
                                        int count = MoneyFormatter.toInt(value);
                                        if (count >= maxCount) {
                                            return;
                                        } else {
                                            count++;
                                            LocalStore.put(key, "" + count);
                                        }
                                    }
                                }

                                PromotionPopup promotPopup = new PromotionPopup(getContext());
                                promotPopup.setImageUrl(imageUrl);

                                promotPopup.setOnImageClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        // An empty click_url leaves the image inert.
                                        if (clickUrl.length() > 0) {
                                            UrlUtils.openUrl(getActivity(), MainFragment.this, clickUrl);
                                        }
                                    }
                                });

                                promotPopup.show(rootView);
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }
}
