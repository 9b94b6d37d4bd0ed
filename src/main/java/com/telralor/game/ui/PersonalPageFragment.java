/*
 * Builds the personal page. It inflates one layout, binds its views when the page is selected, and
 * fills them from six server requests: the user header, today's received gold, the asset total, a
 * task list, an activity banner and an introduction grid. Each request callback parses the reply
 * into a list held by the fragment, then writes the matching views or notifies the matching
 * adapter. initViews must run before any reply arrives, because the callbacks write straight to
 * the bound view fields and adapters. Taps on the banner, tasks and header areas open other
 * fragments or URLs, or claim an award and then reload the tasks.
 */
package com.telralor.game.ui;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.account.UserManager;
import com.telralor.game.util.ImageLoader;
import com.telralor.game.util.MoneyFormatter;
import com.telralor.game.util.UrlUtils;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.framework.BaseFragment;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.ui.component.LinkTextView;
import com.telralor.game.ui.component.ListViewVScrollView;
import com.telralor.game.ui.component.RoundImageView;
import com.telralor.game.ui.user.candy.CandyActivityFragment;
import com.telralor.game.ui.user.mine.ActivityCenterFragment;
import com.telralor.game.ui.user.mine.AnswerQuestionFragment;
import com.telralor.game.ui.user.mine.IntegralInfoFragment;
import com.telralor.game.ui.user.mine.InviteFriendFragment;
import com.telralor.game.ui.user.mine.MyWalletFragment;
import com.telralor.game.ui.user.mine.PersonalCenterFragment;
import com.telralor.game.wakuang.R;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener for the header areas and as the banner's click listener.
 * initViews registers the first and showBanner registers the second.
 */
public class PersonalPageFragment extends BaseFragment implements View.OnClickListener, com.youth.banner.listener.OnBannerListener {

    // 获取用户信息
    private RoundImageView headImage;
    /**
     * These view fields stay null until the first onSelected calls initViews, and they are looked
     * up again on every later selection.
     */
    private TextView nameText;
    private TextView gradeText;
    private TextView phoneText;
    private LinearLayout nameLevelLayout;
    private ImageView sexImage;

    /**
     * totalMoneyText shows the gold of the finance entry titled BIYU. todayBiyuText shows the
     * formatted total_gold from the day_receive_gold reply.
     */
    private TextView totalMoneyText;
    private TextView todayBiyuText;
    private Banner banner;
    private ListViewVScrollView taskList;

    /**
     * initViews creates a new instance on every selection. loadTasks notifies whichever instance
     * is current when its reply arrives.
     */
    private TaskAdapter taskAdapter;

    // 避免重复请求数据
    boolean loaded = false;

    /**
     * Each list is cleared when its request is sent and filled in that request's callback, so it
     * stays empty until the reply comes. The views and adapters read only from these lists.
     */
    private ArrayList<FinanceItem> finances = new ArrayList<FinanceItem>();
    private ArrayList<UserInfo> userInfos = new ArrayList<UserInfo>();
    private ArrayList<TaskItem> tasks = new ArrayList<TaskItem>();
    private ArrayList<ActivityItem> activities = new ArrayList<ActivityItem>();

    /**
     * Created once by createView and then reused. Every findViewById in this class searches this
     * tree.
     */
    View rootView;

    /**
     * Inflates the layout at once so rootView exists; the views inside it are bound only in
     * onSelected.
     */
    public PersonalPageFragment(FragmentRoot root) {
        super(root);
        this.createView();
    }

    @Override
    public View createView() {
        // The null check makes repeated createView calls return the same tree. Because no parent
        // is passed, the root element's layout_ attributes are not applied at inflate time.
        if (rootView == null) {
            rootView = LayoutInflater.from(fragmentRoot.getActivity()).inflate(R.layout.new_personal_page, null);
        }
        return rootView;
    }

    @Override
    public void onSelected() {
        // Views are re-bound and both adapters recreated before any request is sent, so every
        // callback finds non-null views.
        initViews();

        // On the first selection all six requests are sent. Replies may arrive in any order, since
        // each callback writes only its own part of the page.
        if (loaded == false) {
            loaded = true;
            loadUserInfo();
            loadTasks();
            loadDayGold();
            loadActivities();
            loadFinance();
            loadIntroduce();
        } else {
            // Later selections send no task, activity or introduction requests. The new adapters
            // from initViews redraw from the tasks and introduceItems lists already held, and the
            // banner keeps its earlier state.
            onRefresh(0);
        }
    }

    @Override
    public void onRefresh(int type) {
        // Refreshes only the parts that change after other pages act: user header, today's gold
        // and the BIYU total. type is not read.
        loadUserInfo();
        loadDayGold();
        loadFinance();
    }

    /**
     * One card in the introduction grid. An empty url means the card gets no click handler (see
     * bindItem).
     */
    class IntroduceItem {
        String imageUrl;
        String title;
        String subtitle;
        String url;
    }

    /**
     * Filled only by loadIntroduce, which runs once on the first selection and appends without
     * clearing. introduceTitle starts empty and is written to what_is_biyu_tv by showIntroduce.
     */
    ArrayList<IntroduceItem> introduceItems = new ArrayList<IntroduceItem>();
    String introduceTitle = "";

    /* 获取用户资产 */
    private void loadFinance() {
        // Because the list is cleared before the request, a failed request or one with no items
        // leaves it empty. The loop below then skips, and the BIYU text keeps its previous value.
        finances.clear();
        String url = String.format("%s/mining/user_all_finance", HttpRequest2.baseUrl);
        final HttpRequest2 request = new HttpRequest2(url, 1);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String errmsg, JSONObject json_result, boolean bSuccess) {
                if (bSuccess) {
                    try {
                        // JSONObject.get throws JSONException when the items key is missing. The
                        // catch below logs it, and the list stays empty.
                        JSONArray finance_list = (JSONArray) json_result.get("items");
                        if ((finance_list != null) && (finance_list.length() > 0)) {

                            for (int k = 0; k < finance_list.length(); k++) {
                                JSONObject tFinance = finance_list.getJSONObject(k);
                                FinanceItem item = new FinanceItem();
                                item.logo = JsonUtil.getString(tFinance, "logo");
                                item.title = JsonUtil.getString(tFinance, "title");
                                item.gold = JsonUtil.getString(tFinance, "gold");
                                finances.add(item);//添加
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    errmsg = HttpRequest2.getErrorMessage(json_result, errmsg, "未知错误");
                    ToastUtil.show(fragmentRoot.getActivity(), errmsg);
                }

                // Scans every entry and writes gold for each one whose title is exactly BIYU, so
                // with duplicates the last one wins. Example: items
                // [{title:ETH,gold:3},{title:BIYU,gold:12.5}] sets the text to 12.5.
                if (finances.size() > 0) {
                    for (int i = 0; i < finances.size(); i++) {
                        FinanceItem item = finances.get(i);
                        if (item.title.equals("BIYU")) {
                            totalMoneyText.setText(item.gold );
                        }
                    }
                }
            }

            @Override
            public boolean isValid() {
                // Returns fragmentRoot.isActive(), so HttpRequest2 can ask whether the page is
                // still active when the reply arrives. Every callback in this class uses the same
                // rule.
                return fragmentRoot.isActive();
            }
        });
    }

    /* 获取个人中心信息 */
    private void loadUserInfo() {
        // Cleared before sending, so an empty or failed reply leaves the header exactly as it was
        // drawn before.
        userInfos.clear();
        String url = String.format("%s/mining/personal_center", HttpRequest2.baseUrl);
        final HttpRequest2 request = new HttpRequest2(url, 1);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String errmsg, JSONObject json_result, boolean bSuccess) {
                if (bSuccess) {
                    try {
                        JSONArray user_itemList = (JSONArray) json_result.get("items");
                        if ((user_itemList != null) && (user_itemList.length() > 0)) {

                            for (int k = 0; k < user_itemList.length(); k++) {
                                JSONObject tUser = user_itemList.getJSONObject(k);
                                UserInfo info = new UserInfo();
                                info.picUrl = JsonUtil.getString(tUser, "t_pic");
                                info.nickName = JsonUtil.getString(tUser, "nick_name");
                                info.phone = JsonUtil.getString(tUser, "phone");
                                info.grade = JsonUtil.getString(tUser, "grade");
                                info.sex = JsonUtil.getString(tUser, "sex");
                                info.address = JsonUtil.getString(tUser, "address");
                                userInfos.add(info);//添加
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();

                    }
                } else {
                    errmsg = HttpRequest2.getErrorMessage(json_result, errmsg, "未知错误");
                    ToastUtil.show(fragmentRoot.getActivity(), errmsg);
                }

                // Only the first entry is displayed, even when items holds several.
                if (userInfos.size() > 0) {
                    UserInfo info = userInfos.get(0);
                    // An empty t_pic falls back to the bundled head_def image. Likewise, an empty
                    // nick_name below shows the anonymous-user label.
                    if (info.picUrl != null && info.picUrl.length() > 0) {
                        ImageLoader.load(info.picUrl, headImage, false);
                    } else {
                        headImage.setImageResource(R.drawable.head_def);
                    }
                    if (info.nickName != null && info.nickName.length() > 0) {
                        nameText.setText(info.nickName);
                    } else {
                        nameText.setText("匿名用户");
                    }
                    // The grade follows a fixed prefix. For example, grade 3 is shown as "LV .3".
                    gradeText.setText("LV ." + info.grade);
                    // Overwrites the phone that initViews took from the stored account with the
                    // server's value.
                    phoneText.setText(info.phone);

                    // Only 女 selects the girl icon. 男, and any other value including empty, shows
                    // the boy icon.
                    if (info.sex.equals("男")) {
                        sexImage.setImageResource(R.drawable.ic_boy);
                    } else if (info.sex.equals("女")) {
                        sexImage.setImageResource(R.drawable.ic_girl);
                    } else {
                        sexImage.setImageResource(R.drawable.ic_boy);
                    }
                }
            }

            @Override
            public boolean isValid() {
                return fragmentRoot.isActive();
            }
        });
    }

    /* 获得任务 */
    private void loadTasks() {
        // Cleared before sending, so the task list shows no rows until a reply with items arrives.
        tasks.clear();
        String url = String.format("%s/mining/receive_gold_list", HttpRequest2.baseUrl);
        final HttpRequest2 request = new HttpRequest2(url, 1);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String errmsg, JSONObject json_result, boolean bSuccess) {
                if (bSuccess) {
                    try {
                        JSONArray taskList = (JSONArray) json_result.get("items");
                        if ((taskList != null) && (taskList.length() > 0)) {

                            // The server's order matters: the item click listener treats positions
                            // 0, 1 and 2 as specific tasks.
                            for (int k = 0; k < taskList.length(); k++) {
                                JSONObject tTask = taskList.getJSONObject(k);
                                TaskItem item = new TaskItem();
                                item.title = JsonUtil.getString(tTask, "title");
                                item.content = JsonUtil.getString(tTask, "content");
                                item.gold = JsonUtil.getString(tTask, "gold");
                                item.extraData = JsonUtil.getString(tTask, "extra_data");
                                item.button = JsonUtil.getString(tTask, "button");
                                item.grade = JsonUtil.getString(tTask, "grade");
                                item.finished = JsonUtil.getString(tTask, "is_finish");
                                tasks.add(item);//添加
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    errmsg = HttpRequest2.getErrorMessage(json_result, errmsg, "未知错误");
                    ToastUtil.show(fragmentRoot.getActivity(), errmsg);
                }

                // Runs on failure too. With tasks already cleared, the list then shows no rows.
                taskAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean isValid() {
                return fragmentRoot.isActive();
            }
        });
    }

    /* 领取奖励按钮 */
    private void claimAward() {
        // On success the task list is reloaded, so the third task's button label and finished
        // state come fresh from the server. The gold totals are not refreshed here.
        String url = String.format("%s/mining/excellent_miner_award", HttpRequest2.baseUrl);
        final HttpRequest2 request = new HttpRequest2(url, 1);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String errmsg, JSONObject json_result, boolean bSuccess) {
                if (bSuccess) {
                    loadTasks();
                } else {
                    errmsg = HttpRequest2.getErrorMessage(json_result, errmsg, "未知错误");
                    ToastUtil.show(fragmentRoot.getActivity(), errmsg);
                }
            }

            @Override
            public boolean isValid() {
                return fragmentRoot.isActive();
            }
        });
    }


    /* 获取主页的活动 */
    private void loadActivities() {

        // Shows the shared loading indicator. The callback hides it on success, on failure and
        // after a caught parse error alike.
        fragmentRoot.showLoading(true, true);

        activities.clear();
        String url = String.format("%s/mining/activity_center", HttpRequest2.baseUrl);
        final HttpRequest2 request = new HttpRequest2(url, 1);
        // Asks for at most five activities, and the banner shows one page per returned activity.
        request.addParam("limit", "5");
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String errmsg, JSONObject json_result, boolean bSuccess) {
                if (bSuccess) {
                    try {
                        JSONArray activityList = (JSONArray) json_result.get("items");
                        if ((activityList != null) && (activityList.length() > 0)) {

                            for (int k = 0; k < activityList.length(); k++) {
                                JSONObject tActivity = activityList.getJSONObject(k);
                                ActivityItem item = new ActivityItem();
                                item.id = JsonUtil.getString(tActivity, "id");
                                item.banner = JsonUtil.getString(tActivity, "banner");
                                item.startDate = JsonUtil.getString(tActivity, "start_date");
                                item.endDate = JsonUtil.getString(tActivity, "end_date");
                                item.isCandyActivity = JsonUtil.getString(tActivity, "is_candy_activity");
                                item.gotoType = JsonUtil.getString(tActivity, "goto");
                                item.jumpUrl = JsonUtil.getString(tActivity, "jump_url");
                                activities.add(item);//添加
                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    errmsg = HttpRequest2.getErrorMessage(json_result, errmsg, "未知错误");
                    ToastUtil.show(fragmentRoot.getActivity(), errmsg);
                }

                fragmentRoot.showLoading(false, true);
                // Runs even after a failure. With activities empty, showBanner hides the banner.
                showBanner();
            }

            @Override
            public boolean isValid() {
                return fragmentRoot.isActive();
            }
        });
    }

    private void showBanner() {
        // A new loader and image list are built on every call, so the banner always mirrors the
        // current activities list.
        banner.setImageLoader(new BannerImageLoader());
        ArrayList<String> images = new ArrayList<String>();
        images.clear();
        // Each activity adds exactly one image, using a fixed drawable path when its banner URL is
        // empty, so image index i always matches activities index i, which OnBannerClick relies on.
        int size = activities.size();
        if (size > 0) {
            for (int i = 0; i < size; i++) {
                String url = activities.get(i).banner;
                if (url != null && url.length() > 0) {
                    images.add(url);
                } else {
                    images.add("drawable://2130837978");
                }
            }
            // The banner is shown and started only when at least one activity exists. Otherwise
            // the else branch hides it without starting it.
            banner.setVisibility(View.VISIBLE);
            banner.setImages(images);
            banner.setBannerStyle(1);
            banner.setIndicatorGravity(6);
            banner.setBannerAnimation(Transformer.Accordion);
            //设置轮播的动画效果,内含多种特效
            banner.isAutoPlay(true);//设置是否允许自动轮播
            banner.setDelayTime(4000);//设置轮播时间
            // 设置监听器
            banner.setOnBannerListener(this);
            // banner设置方法全部调用完毕时最后调用
            banner.start();
        } else {
            banner.setVisibility(View.GONE);
        }
    }

    @Override
    public void OnBannerClick(int i) {
        // The size guard ignores taps while activities is empty. The index i is used directly on
        // activities, which lines up because showBanner added exactly one image per activity.
        if (activities.size() > 0) {
            ActivityItem item = activities.get(i);
            // 判断类型
            if (item.gotoType.equals("0")) {// 链接
                UrlUtils.openUrl(fragmentRoot.getActivity(), fragmentRoot, item.jumpUrl);
            } else if (item.gotoType.equals("1")) {// 活动
                Intent intent = CommonFragmentActivity.createIntent(fragmentRoot.getActivity(), CandyActivityFragment.class.getName());
                intent.putExtra(CandyActivityFragment.detailIdExtra, item.id);
                fragmentRoot.startActivity(intent);
            }
        }
    }

    /**
     * Adapts the Banner library's loader to the app's ImageLoader. The cast to String holds
     * because showBanner passes only String URLs or drawable paths.
     */
    public class BannerImageLoader extends com.youth.banner.loader.ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            ImageLoader.load((String) path, imageView, false);
        }
    }

    /**
     * One personal_center entry, with every field read through JsonUtil.getString. Only the first
     * entry reaches the header.
     */
    public class UserInfo {
        public String picUrl;
        public String nickName;
        public String phone;
        public String grade;
        public String sex;
        public String address;
    }

    /**
     * One user_all_finance entry. The title selects the BIYU row, and gold is the text shown for
     * it.
     */
    public class FinanceItem {
        public String logo;
        public String title;
        public String gold;
    }

    /**
     * One activity_center entry. gotoType picks the tap action in OnBannerClick, and banner is the
     * image URL, which is replaced by a fixed drawable path when empty.
     */
    public class ActivityItem {
        public String id;
        public String banner;
        public String startDate;
        public String endDate;
        public String isCandyActivity;
        public String gotoType;
        public String jumpUrl;
    }

    /**
     * One receive_gold_list entry. finished holds is_finish, where "1" means done. button is the
     * label text, and "领取" on the third task lets a tap claim the award.
     */
    public class TaskItem {
        public String title;
        public String content;
        public String gold;
        public String extraData;
        public String button;
        public String grade;
        public String finished;
    }

    /**
     * Caches a task row's views in the row's tag, so recycled rows skip findViewById.
     */
    public class TaskViewHolder {
        public TextView taskTitleText;
        public TextView taskContentText;
        public TextView taskButtonText;
        public TextView taskExtraDataText;
        public TextView taskGoldText;
    }

    /**
     * Reads tasks directly, so it must be notified after tasks changes. getItem and getItemId
     * return fixed placeholders, and the click listener works by position instead.
     */
    class TaskAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return tasks.size();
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
            // A new row inflates item_per_task_list and stores a fresh holder as its tag. A
            // recycled row takes its holder back from the tag.
            TaskViewHolder horder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(fragmentRoot.getActivity()).inflate(R.layout.item_per_task_list, null);
                horder = new TaskViewHolder();
                horder.taskTitleText = (TextView) convertView.findViewById(R.id.tv_task_title);
                horder.taskContentText = (TextView) convertView.findViewById(R.id.tv_task_content);
                horder.taskButtonText = (TextView) convertView.findViewById(R.id.tv_task_button);
                horder.taskExtraDataText = (TextView) convertView.findViewById(R.id.tv_task_extra_data);
                horder.taskGoldText = (TextView) convertView.findViewById(R.id.tv_task_gold);
                convertView.setTag(horder);
            } else {
                horder = (TaskViewHolder) convertView.getTag();
            }

            // With getCount at 0 the list asks for no rows, so this guard matters only if tasks
            // changes between the count and the draw.
            if (tasks.size() > 0) {
                TaskItem item = tasks.get(position);
                horder.taskTitleText.setText(item.title);
                horder.taskContentText.setText(item.content);
                // The background is set only when is_finish is non-empty: "1" gives the finished
                // shape and any other value the claimable shape. When is_finish is empty, a
                // recycled row keeps whatever background it last had.
                if (item.finished != null && item.finished.length() > 0) {
                    if (item.finished.equals("1")) {// 已完成
                        horder.taskButtonText.setBackgroundResource(R.drawable.btn_wk_shape_finish);
                    } else {
                        horder.taskButtonText.setBackgroundResource(R.drawable.btn_wk_shape_candy);
                    }
                }
                horder.taskButtonText.setText(item.button);
                // The extra-data line is hidden when empty, so rows without it collapse to title
                // and content.
                if (item.extraData != null && item.extraData.length() > 0) {
                    horder.taskExtraDataText.setVisibility(View.VISIBLE);
                    horder.taskExtraDataText.setText(item.extraData);
                } else {
                    horder.taskExtraDataText.setVisibility(View.GONE);
                }
                // Gold gets a plus sign in front. For example, gold 10 is shown as "+10".
                horder.taskGoldText.setText("+" + item.gold);
            }
            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id, and each case opens one fragment in
        // CommonFragmentActivity. Other ids fall through and do nothing.
        switch (v.getId()) {
            case R.id.tv_enter_activitcenter: // 跳转活动中心
                CommonFragmentActivity.startFragment(fragmentRoot.getActivity(), ActivityCenterFragment.class.getName());
                break;
            case R.id.ll_personal_info: // 跳转个人信息
                CommonFragmentActivity.startFragment(fragmentRoot.getActivity(), PersonalCenterFragment.class.getName());
                break;
            case R.id.ll_mine_wallet: // 我的钱包
                CommonFragmentActivity.startFragment(fragmentRoot.getActivity(), MyWalletFragment.class.getName());
                break;
            case R.id.ll_integral_info: // 勋章
                CommonFragmentActivity.startFragment(fragmentRoot.getActivity(), IntegralInfoFragment.class.getName());
                break;
        }
    }

    /* 获取今日领取的数量 */
    private void loadDayGold() {

        String url = String.format("%s/mining/day_receive_gold", HttpRequest2.baseUrl);
        final HttpRequest2 request = new HttpRequest2(url, 1);
        request.execute(new HttpRequest2.ApiCallback() {
            // A field of the callback object that starts at 0. When the request fails, it is 0
            // that gets formatted and shown.
            private float totalGold;

            @Override
            public void onResult(Object tag, String errmsg, JSONObject json_result, boolean bSuccess) {
                if (bSuccess) {
                    totalGold = JsonUtil.getFloat(json_result, "total_gold");
                } else {
                    errmsg = HttpRequest2.getErrorMessage(json_result, errmsg, "未知错误");
                    ToastUtil.show(fragmentRoot.getActivity(), errmsg);
                }
                todayBiyuText.setText(MoneyFormatter.format(totalGold, false));
            }

            @Override
            public boolean isValid() {
                return fragmentRoot.isActive();
            }
        });
    }

    private void initViews() {
        // Every lookup is relative to rootView. Calling this again re-binds the same views and
        // attaches a new adapter to each list.
        totalMoneyText = (TextView) rootView.findViewById(R.id.tv_show_sum_money);
        LinkTextView tvEnterActCenter = (LinkTextView) rootView.findViewById(R.id.tv_enter_activitcenter);
        tvEnterActCenter.setOnClickListener(this);

        todayBiyuText = (TextView) rootView.findViewById(R.id.tv_today_get_biyu);
        banner = (Banner) rootView.findViewById(R.id.banner_personal);
        taskList = (ListViewVScrollView) rootView.findViewById(R.id.listv_personal_task);
        taskList.setFocusable(false);
        taskAdapter = new TaskAdapter();
        taskList.setAdapter(taskAdapter);
        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the server's order. Position 0 opens the question page unless
                // its task is finished ("1"), 1 opens friend invites, and 2 claims the award only
                // while its button reads 领取. Other positions do nothing.
                if (position == 0) {// 回答问题
                    if (tasks.get(0).finished.equals("1")) {// 显示已完成
                        ToastUtil.show(fragmentRoot.getContext(), "已完成");
                    } else {
                        CommonFragmentActivity.startFragment(fragmentRoot.getActivity(), AnswerQuestionFragment.class.getName());
                    }
                } else if (position == 1) {// 邀请挖友
                    CommonFragmentActivity.startFragment(fragmentRoot.getActivity(), InviteFriendFragment.class.getName());
                } else if (position == 2) {
                    if (tasks.get(2).button.equals("领取")) {
                        // The sound player releases itself when playback completes. The claim
                        // request is sent at once, without waiting for the sound to finish.
                        MediaPlayer player = MediaPlayer.create(fragmentRoot.getContext(), R.raw.music_get_gold);
                        player.setOnCompletionListener(MediaPlayer::release);
                        player.start(); //播放提示音
                        claimAward();
                    }
                }
            }
        });
        LinearLayout personalInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_personal_info);//个人信息
        personalInfoLayout.setOnClickListener(this);
        LinearLayout integralInfoLayout = (LinearLayout) rootView.findViewById(R.id.ll_integral_info);//累计挖矿勋章
        integralInfoLayout.setOnClickListener(this);
        nameLevelLayout = (LinearLayout) rootView.findViewById(R.id.ll_personal_name_level);
        headImage = (RoundImageView) rootView.findViewById(R.id.img_personal_pic);
        nameText = (TextView) rootView.findViewById(R.id.tv_personal_name);
        gradeText = (TextView) rootView.findViewById(R.id.tv_personal_grade);
        phoneText = (TextView) rootView.findViewById(R.id.tv_personal_phone);
        sexImage = (ImageView) rootView.findViewById(R.id.img_personal_sex);

        // Fills the phone from the stored account, so the header has a value before
        // personal_center replies.
        phoneText.setText(UserManager.getInstance().getAccountInfo().getPhone());

        LinearLayout walletLl = (LinearLayout) rootView.findViewById(R.id.ll_mine_wallet);//我的钱包
        walletLl.setOnClickListener(this);

        GridView gridView = (GridView) rootView.findViewById(R.id.grid_introduce);//介绍
        // The grid gets a fresh adapter reading introduceItems, so introduction cards already
        // loaded reappear on later selections without a new request.
        introduceAdapter = new IntroduceAdapter();
        gridView.setAdapter(introduceAdapter);
    }

    private IntroduceAdapter introduceAdapter;

    /* 获取介绍内容 */
    private void loadIntroduce() {

        String url = HttpRequest2.baseUrl + "/mining/get_wakuang_introduce";
        HttpRequest2 request = new HttpRequest2(url, 0);
        request.execute(new HttpRequest2.ApiCallback() {

            @Override
            public void onResult(Object tag, String errmsg, JSONObject json_result, boolean bSuccess) {
                // Unlike the other loads, a failure here shows no toast. showIntroduce then hides
                // the whole section if no cards exist.
                if (bSuccess) {
                    try {
                        introduceTitle = JsonUtil.getString(json_result, "title");
                        // optJSONArray returns null for a missing or non-array items value. That
                        // makes nCount 0 instead of throwing.
                        JSONArray itemList = json_result.optJSONArray("items");

                        final int nCount = itemList == null ? 0 : itemList.length();
                        for (int k = 0; k < nCount; ++k) {
                            // Cards are appended to whatever introduceItems already holds.
                            JSONObject tObject = (JSONObject) itemList.get(k);

                            IntroduceItem item = new IntroduceItem();
                            item.imageUrl = JsonUtil.getString(tObject, "img");
                            item.title = JsonUtil.getString(tObject, "title");
                            item.subtitle = JsonUtil.getString(tObject, "subtitle");
                            item.url = JsonUtil.getString(tObject, "url");

                            introduceItems.add(item);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                showIntroduce();
            }

            @Override
            public boolean isValid() {
                return fragmentRoot.isActive();
            }
        });
    }


    private void showIntroduce() {
        // The introduction block is made visible, titled and refreshed only when at least one card
        // exists. Otherwise it is hidden.
        if (introduceItems.size() > 0) {
            rootView.findViewById(R.id.biyu_introduct_ll).setVisibility(View.VISIBLE);
            TextView intrdocuceTv = (TextView) rootView.findViewById(R.id.what_is_biyu_tv);

            intrdocuceTv.setText(introduceTitle);
            introduceAdapter.notifyDataSetChanged();
        } else {
            rootView.findViewById(R.id.biyu_introduct_ll).setVisibility(View.GONE);
        }

    }

    private class IntroduceAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return introduceItems.size();
        }

        @Override
        public Object getItem(int position) {
            return introduceItems == null ? null : introduceItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            if (convertView == null) {
                convertView = inflateItemView();
            }

            bindItem(convertView, position);

            return convertView;
        }

        private View inflateItemView() {
            LayoutInflater inflater = LayoutInflater.from(fragmentRoot.getActivity());
            return inflater.inflate(R.layout.grid_introduce_one_item, null);
        }

        /**
         * Runs for new and recycled cells alike, so the text and the click listener are set again
         * for every position. The picture is loaded only when imageUrl is non-empty, so a recycled
         * cell with an empty URL keeps its previous picture.
         */
        private void bindItem(View convertView, final int position) {
            final IntroduceItem item = introduceItems.get(position);
            TextView titleView = convertView.findViewById(R.id.title);
            titleView.setText(item.title);
            titleView = ((TextView) convertView.findViewById(R.id.subtitle));
            titleView.setText(item.subtitle);
            ImageView imageView = ((ImageView) convertView.findViewById(R.id.img));
            if (item.imageUrl.length() > 0) {
                ImageLoader.load(item.imageUrl, imageView, false);
            }


            // 设置度转接界面
            convertView.setOnClickListener(null);
            // The listener was cleared just above, so a recycled cell from a linked card cannot
            // keep the old link. A new listener is set only for a non-empty url, and it opens the
            // page with the card's title as its title.
            if (item.url.length() > 0) {
                final String url = item.url;
                final String webTitle = item.title;
                convertView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        UrlUtils.openUrl(fragmentRoot.getActivity(), fragmentRoot, url, webTitle);
                    }
                });
            }
        }

    }
}
