/*
 * Shows the mining-pool home tab: a banner of pool images, the pool the user has joined, the pool
 * the user owns, and a list of pools that can be joined. On first view createView requests five
 * endpoints. Each reply fills its own list field and then updates the matching views, so those
 * fields are also the state the click handlers read later. Joining from the list needs both
 * poolList and goldFuelList to be loaded, and it is refused while the current-pool row is visible
 * or when fuel is under 2. Taps on the rows open MiningPoolFragment in a mode that matches the
 * row, and two buttons claim pool gold or open pool management.
 */
package com.telralor.game.ui.newhome;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.util.ImageLoader;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.net.HttpRequest2.ApiCallback;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.ui.component.ConfirmDialog;
import com.telralor.game.ui.component.RoundImageView;
import com.telralor.game.ui.user.UserSummary;
import com.telralor.game.ui.user.miningpool.ManageMiningPoolFragment;
import com.telralor.game.ui.user.miningpool.MiningPoolFragment;
import com.telralor.game.wakuang.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Context, the loading indicator and navigation all go through the inherited root. It must be set
 * before createView runs, because loadPoolList calls root.showLoading synchronously from there.
 */
public class HomeMiningPoolFragment extends HomePageBase implements View.OnClickListener {

    private View rootView;
    private Banner banner;
    /**
     * This flag lives on the fragment instance, not the view. If the view is created again, the
     * new widgets start empty and stay empty until onReload or pull-to-refresh fills them.
     */
    private boolean initialized = false;
    private LinearLayout currentPoolLayout;
    private LinearLayout myPoolLayout;
    private LinearLayout emptyPoolLayout;
    private RoundImageView mineHead;
    private TextView mineName;
    private TextView mineGrade;
    private TextView mineCount;
    private RoundImageView currentPoolHead;
    private TextView currentPoolName;
    private TextView currentPoolLevel;
    private TextView currentPoolNum;
    private PoolAdapter poolAdapter;

    /**
     * One entry from the img_show reply: a type label and its image URLs. images stays null when
     * the entry has no img array, and initBanner checks for that.
     */
    public class BannerItem {
        public String type;
        public ArrayList<String> images;
    }

    private ArrayList<String> bannerImages = new ArrayList<String>();

    /**
     * Values from one gold_fuel entry. Only the fuel of the first entry is read, by the join
     * check, which needs at least 2.
     */
    public class GoldFuel {
        public String uuid;
        public float gold;
        public int fuel;
        public String power;
    }

    /**
     * Backs the joinable list. PoolAdapter.getView and the item-click handler both index it by
     * ListView position.
     */
    private ArrayList<UserSummary> poolList = new ArrayList<UserSummary>();
    /**
     * Only the first entry is used, both to fill the own-pool row and as the target when that row
     * is tapped.
     */
    private ArrayList<UserSummary> myPoolList = new ArrayList<UserSummary>();
    /**
     * Only the first entry is used. The current-pool row shows it, and tapping the row opens it.
     */
    private ArrayList<UserSummary> currentPoolList = new ArrayList<UserSummary>();
    private ArrayList<GoldFuel> goldFuelList = new ArrayList<GoldFuel>();
    /**
     * The parsed img_show reply, kept so that initBanner can rebuild the banner on onReload
     * without a new request.
     */
    private ArrayList<BannerItem> imageShowList = new ArrayList<BannerItem>();

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = null;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_mining_pool_list, null);
        }

        // Views must be bound before the loaders run: loadPoolList calls poolAdapter right away,
        // and every callback writes into these widgets.
        initViews();
        // The first fetch happens only once per fragment instance. Later reloads come from
        // onReload and pull-to-refresh.
        if (!initialized) {
            initialized = true;
            // 仅加载一次数据
            loadBannerImages();
            loadCurrentPool();
            loadGoldFuel();

            loadPoolList();
            loadMyPool();
        }

        return rootView;
    }

    @Override
    public void onReload(int type) {
        // Rebuilds the banner from the imageShowList cached by the last img_show reply instead of
        // fetching it again. The other four sections are requested again. The type argument is not
        // read.
        initBanner();
        loadCurrentPool();
        loadGoldFuel();

        loadPoolList();
        loadMyPool();
    }

    /**
     * Requests the pool the user has joined and shows its first entry in the current-pool row. The
     * row is hidden when the reply fails, is empty or can't be parsed. The join dialog later reads
     * this row's visibility to tell whether the user is already in a pool.
     */
    private void loadCurrentPool() {
        // Until the reply arrives the list is empty, so a tap on the current-pool row does
        // nothing.
        currentPoolList.clear();

        String url = String.format("%s/mining/user_join_mine_pool", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        request.execute(new ApiCallback() {

            @Override
            public void onResult(Object callerObj, String msg, JSONObject jo, boolean isSuccess) {
                if (isSuccess) {
                    JSONArray items = null;
                    try {
                        // A reply with no items key throws JSONException here. That leaves the
                        // list empty, and the row is then hidden.
                        items = (JSONArray) jo.get("items");
                        if (items != null && items.length() > 0) {

                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = items.getJSONObject(i);
                                UserSummary userItem = new UserSummary();
                                userItem.parse(item);
                                currentPoolList.add(userItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // This also runs after a failed request, so failure hides the row instead of
                // leaving the previous pool's data on screen.
                if (currentPoolList.size() > 0) {
                    currentPoolLayout.setVisibility(View.VISIBLE);

                    UserSummary user = currentPoolList.get(0);
                    if (user.image != null && user.image.length() > 0) {
                        ImageLoader.load(user.image, currentPoolHead, false);
                    } else {
                        currentPoolHead.setImageResource(R.drawable.head_def);
                    }
                    if (user.name != null && user.name.length() > 0) {
                        currentPoolName.setText(user.name);
                    } else {
                        currentPoolName.setText("匿名矿池");
                    }

                    // For example, grade 3, count 12 and totalCount 50 show as "LV .3" and
                    // "12/50".
                    currentPoolLevel.setText("LV ." + user.grade);
                    currentPoolNum.setText(user.count + "/" + user.totalCount);
                } else {
                    currentPoolLayout.setVisibility(View.GONE);
                }
            }

            @Override
            public boolean isValid() {
                // Reports root.isActive() to HttpRequest2 for this callback.
                return root.isActive();
            }
        });
    }

    /**
     * Empties poolList and the adapter at once, so the ListView shows nothing while loading. When
     * the mine_pool_list reply arrives, it refills both and shows or hides the empty-state view.
     */
    private void loadPoolList() {
        root.showLoading(true, false);
        poolList.clear();
        poolAdapter.clearItems();

        String url = String.format("%s/mining/mine_pool_list", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        request.execute(new ApiCallback() {

            @Override
            public void onResult(Object callerObj, String msg, JSONObject jo, boolean isSuccess) {
                // Each reply replaces the list, so overlapping reloads do not list a pool twice.
                poolList.clear();
                if (isSuccess) {
                    JSONArray items = null;
                    try {
                        items = (JSONArray) jo.get("items");
                        if (items != null && items.length() > 0) {

                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = items.getJSONObject(i);
                                UserSummary userItem = new UserSummary();
                                userItem.parse(item);
                                poolList.add(userItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // The empty-state view appears whenever the reply fails, has no items or can't be
                // parsed.
                if (poolList.size() > 0) {
                    emptyPoolLayout.setVisibility(View.GONE);
                } else {
                    emptyPoolLayout.setVisibility(View.VISIBLE);
                }
                // setItems stores a clone, so the adapter's count stays fixed until the next
                // setItems call. getView still reads poolList by position, so both must hold the
                // same entries in the same order. Calling setItems right after poolList is filled
                // keeps them aligned.
                poolAdapter.setItems(poolList);
                poolAdapter.notifyDataSetChanged();
                root.showLoading(false, false);
            }

            @Override
            public boolean isValid() {
                return root.isActive();
            }
        });

    }

    /**
     * Follows the same pattern as loadCurrentPool, but for the pool the user owns, and fills the
     * own-pool row. It shows and hides the same loading indicator as loadPoolList, so whichever of
     * the two replies arrives first hides it.
     */
    private void loadMyPool() {
        root.showLoading(true, false);
        myPoolList.clear();

        String url = String.format("%s/mining/my_mine_pool", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        request.execute(new ApiCallback() {

            @Override
            public void onResult(Object callerObj, String msg, JSONObject jo, boolean isSuccess) {
                if (isSuccess) {
                    JSONArray items = null;
                    try {
                        items = (JSONArray) jo.get("items");
                        if (items != null && items.length() > 0) {

                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = items.getJSONObject(i);
                                UserSummary userItem = new UserSummary();
                                userItem.parse(item);
                                myPoolList.add(userItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (myPoolList.size() > 0) {
                    myPoolLayout.setVisibility(View.VISIBLE);

                    UserSummary user = myPoolList.get(0);
                    if (user.image != null && user.image.length() > 0) {
                        ImageLoader.load(user.image, mineHead, false);
                    } else {
                        mineHead.setImageResource(R.drawable.head_def);
                    }
                    if (user.name != null && user.name.length() > 0) {
                        mineName.setText(user.name);
                    } else {
                        mineName.setText("匿名矿池");
                    }

                    mineGrade.setText("LV ." + user.grade);
                    mineCount.setText(user.count + "/" + user.totalCount);
                } else {
                    myPoolLayout.setVisibility(View.GONE);
                }
                root.showLoading(false, false);
            }

            @Override
            public boolean isValid() {
                return root.isActive();
            }
        });

    }

    /**
     * Fills goldFuelList from gold_fuel and updates no view. Only list taps read it, so taps do
     * nothing until this reply has arrived.
     */
    private void loadGoldFuel() {
        goldFuelList.clear();

        String url = String.format("%s/mining/gold_fuel", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        request.execute(new ApiCallback() {

            @Override
            public void onResult(Object callerObj, String msg, JSONObject jo, boolean isSuccess) {
                if (isSuccess) {
                    JSONArray items = null;
                    try {
                        items = (JSONArray) jo.get("items");
                        if (items != null && items.length() > 0) {
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = items.getJSONObject(i);

                                GoldFuel goldItem = new GoldFuel();
                                goldItem.uuid = JsonUtil.getString(item, "uuid");
                                // Missing keys fall back to gold 0, fuel 0 and power "0". A
                                // missing fuel therefore reads as 0 and fails the join check.
                                goldItem.gold = JsonUtil.getFloat(item, "gold", (float) 0);
                                goldItem.fuel = JsonUtil.getInt(item, "fuel", 0);
                                goldItem.power = JsonUtil.getString(item, "power", "0");
                                goldFuelList.add(goldItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }

            @Override
            public boolean isValid() {
                return root.isActive();
            }
        });
    }

    /**
     * Plays the gold sound at once, before the claim request is answered. It then posts the claim
     * and shows a toast with the reply's gold field or with the error text.
     */
    private void receiveGold() {
        MediaPlayer player = MediaPlayer.create(root.getContext(), R.raw.music_get_gold);
        // Nothing keeps a reference to the player, so it releases itself when playback ends.
        player.setOnCompletionListener(MediaPlayer::release);
        player.start();

        String url = String.format("%s/mining/receive_mine_pool_gold", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        request.execute(new ApiCallback() {
            @Override
            public void onResult(Object callerObj, String msg, JSONObject jo, boolean isSuccess) {
                if (isSuccess) {
                    String uuid = JsonUtil.getString(jo, "uuid");
                    String gold = JsonUtil.getString(jo, "gold");
                    String receive_time = JsonUtil.getString(jo, "receive_time");

                    // gold is read as a string, so the amount appears exactly as the server
                    // formats it; a gold of "15.5" shows as 获得了15.5BIYU！.
                    ToastUtil.show(root.getContext(), "获得了" + gold + "BIYU！");
                } else {
                    // Falls back to "未知错误" when neither the response nor msg yields a
                    // message.
                    ToastUtil.show(root.getActivity(), HttpRequest2.getErrorMessage(jo, msg, "未知错误"));
                }
            }

            @Override
            public boolean isValid() {
                return root.isActive();
            }
        });
    }

    /**
     * Clears the cached entries, requests img_show and stores every entry with its type and URLs.
     * Filtering by type happens later, in initBanner.
     */
    private void loadBannerImages() {
        imageShowList.clear();

        String url = String.format("%s/mining/img_show", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        request.execute(new ApiCallback() {
            @Override
            public void onResult(Object callerObj, String msg, JSONObject jo, boolean isSuccess) {
                if (isSuccess) {
                    JSONArray items = null;
                    try {
                        items = (JSONArray) jo.get("items");
                        if (items != null && items.length() > 0) {
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = items.getJSONObject(i);

                                BannerItem bannerItem = new BannerItem();
                                bannerItem.type = JsonUtil.getString(item, "type");

                                // optJSONArray gives null when img is missing or isn't an array.
                                // The entry is still added, with images left null.
                                JSONArray imgs = item.optJSONArray("img");
                                if (imgs != null) {
                                    bannerItem.images = new ArrayList<String>();
                                    for (int index = 0; index < imgs.length(); index++) {
                                        String imgUrl = (String) imgs.get(index);
                                        bannerItem.images.add(imgUrl);
                                    }
                                }
                                imageShowList.add(bannerItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // This runs even after a failed reply, so the banner restarts with whatever
                // imageShowList holds, which is nothing after the clear above.
                initBanner();
            }

            @Override
            public boolean isValid() {
                return root.isActive();
            }
        });
    }

    /**
     * Builds the banner from cached entries only and makes no request. URLs from every 矿池 entry
     * are concatenated in reply order, so two such entries with 2 and 3 URLs give a five-image
     * banner that autoplays every 3000 ms.
     */
    private void initBanner() {
        //设置图片加载器
        banner.setImageLoader(new BannerImageLoader());

        // 只取类型为“矿池”的图片
        ArrayList<String> bannerImages = new ArrayList<String>();
        if (imageShowList != null && imageShowList.size() > 0) {
            for (int i = 0; i < imageShowList.size(); i++) {
                BannerItem item = imageShowList.get(i);
                if (item.type.equals("矿池") && item.images != null) {

                    int size = item.images.size();
                    for (int n = 0; n < size; n++) {
                        bannerImages.add(item.images.get(n));
                    }
                }
            }
        }
        banner.setImages(bannerImages);

        //设置图片加载器
        banner.setImageLoader(new BannerImageLoader());
        banner.setBannerStyle(1);
        banner.setIndicatorGravity(6);
        banner.setBannerAnimation(Transformer.Accordion);
        //设置是否自动轮播
        banner.isAutoPlay(true);
        //设置轮播图片间隔时间
        banner.setDelayTime(3000);
        banner.start();
    }

    /**
     * Binds the widgets from rootView and wires the row and button clicks, pull-to-refresh and
     * list taps. It must run before any loader, because the loaders use poolAdapter and these
     * views.
     */
    private void initViews() {

        banner = (Banner) rootView.findViewById(R.id.banner_miningpool);

        currentPoolLayout = (LinearLayout) rootView.findViewById(R.id.ll_poollist_nowll);
        currentPoolLayout.setOnClickListener(this);

        currentPoolHead = (RoundImageView) rootView.findViewById(R.id.img_pool_head_now);
        currentPoolName = (TextView) rootView.findViewById(R.id.tv_pool_name_now);
        currentPoolLevel = (TextView) rootView.findViewById(R.id.tv_pool_level_now);
        currentPoolNum = (TextView) rootView.findViewById(R.id.tv_pool_num_now);

        final RefreshLayout refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout);        //刷新
        // Pull-to-refresh reloads only the joinable list and the current pool. The own pool, fuel
        // and banner keep their last loaded values.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadPoolList();
                loadCurrentPool();
                // Closes the refresh header after a 2000 ms delay, whether or not the two requests
                // have replied.
                refreshLayout.finishRefresh(2000);
            }
        });

        emptyPoolLayout = (LinearLayout) rootView.findViewById(R.id.ll_nohave_pool_per);
        ListView lstView = (ListView) rootView.findViewById(R.id.listv_mining_pool_list);
        poolAdapter = new PoolAdapter();
        lstView.setAdapter(poolAdapter);

        myPoolLayout = (LinearLayout) rootView.findViewById(R.id.ll_poollist_minell);
        myPoolLayout.setOnClickListener(this);

        TextView receiveBtn = (TextView) rootView.findViewById(R.id.tv_receive_mine_pool_gold);
        receiveBtn.setOnClickListener(this);
        TextView managePoolBtn = (TextView) rootView.findViewById(R.id.tv_manage_miningpool);
        managePoolBtn.setOnClickListener(this);

        mineHead = (RoundImageView) rootView.findViewById(R.id.img_mine_pic);
        mineName = (TextView) rootView.findViewById(R.id.tv_mine_name);
        mineGrade = (TextView) rootView.findViewById(R.id.tv_mine_grade);
        mineCount = (TextView) rootView.findViewById(R.id.tv_mine_count);

        // 设置一个监听器
        lstView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, final int position, long id) {

                // Taps are ignored until both poolList and goldFuelList hold data. The dialog asks
                // to spend 2 fuel, and the checks that decide the outcome run only after the user
                // confirms.
                if (poolList.size() > 0 && goldFuelList.size() > 0) {
                    ConfirmDialog dlg = new ConfirmDialog(root.getActivity(),
                            "是否消耗2单位燃料进入矿池？",
                            new ConfirmDialog.ConfirmCallback() {
                                @Override
                                public void onConfirm() {
                                    // Fuel is read from the first gold_fuel entry: fuel 1 shows
                                    // the shortage toast, and fuel 2 or more passes on to the
                                    // joined-pool check.
                                    GoldFuel fuel = goldFuelList.get(0);
                                    if (fuel.fuel >= 2) {
                                        // The visible current-pool row stands for membership in a
                                        // pool. loadCurrentPool's reply sets it, and
                                        // pull-to-refresh or onReload updates it.
                                        if (currentPoolLayout.getVisibility() == View.VISIBLE) {
                                            ToastUtil.show(root.getContext(), "您已经加入矿池，不能加入其它矿池！");
                                        } else {
                                            // The ListView position indexes poolList directly, the
                                            // same way getView does.
                                            UserSummary user = poolList.get(position);

                                            Intent intent = CommonFragmentActivity.createIntent(root.getActivity(), MiningPoolFragment.class.getName());
                                            intent.putExtra(MiningPoolFragment.EXTRA_FROM, MiningPoolFragment.MODE_JOIN);
                                            intent.putExtra(MiningPoolFragment.EXTRA_UUID, user.uuid);
                                            intent.putExtra(MiningPoolFragment.EXTRA_NAME, user.name);
                                            intent.putExtra(MiningPoolFragment.EXTRA_GRADE, user.grade);
                                            intent.putExtra(MiningPoolFragment.EXTRA_COUNT, user.count);
                                            intent.putExtra(MiningPoolFragment.EXTRA_TOTAL_COUNT, user.totalCount);
                                            // No fuel is spent by this code; it only opens the
                                            // pool screen in join mode with the tapped pool's
                                            // fields.
                                            root.startActivity(intent);
                                        }
                                    } else {
                                        ToastUtil.show(root.getContext(), "当前燃料不足不能加入矿池！");
                                    }
                                }

                                @Override
                                public void onCancel() {
                                }
                            });
                    dlg.show(rootView);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.ll_poollist_nowll: {
                if (currentPoolList.size() > 0) {
                    UserSummary user = currentPoolList.get(0);

                    Intent intent = CommonFragmentActivity.createIntent(root.getActivity(), MiningPoolFragment.class.getName());
                    intent.putExtra(MiningPoolFragment.EXTRA_FROM, MiningPoolFragment.MODE_MINE);
                    intent.putExtra(MiningPoolFragment.EXTRA_UUID, user.uuid);
                    intent.putExtra(MiningPoolFragment.EXTRA_NAME, user.name);
                    intent.putExtra(MiningPoolFragment.EXTRA_GRADE, user.grade);
                    intent.putExtra(MiningPoolFragment.EXTRA_COUNT, user.count);
                    intent.putExtra(MiningPoolFragment.EXTRA_TOTAL_COUNT, user.totalCount);
                    root.startActivity(intent);
                }
            }
            break;

            // 我的矿池
            case R.id.ll_poollist_minell: {
                if (myPoolList.size() > 0) {
                    UserSummary user = myPoolList.get(0);

                    Intent intent = CommonFragmentActivity.createIntent(root.getActivity(), MiningPoolFragment.class.getName());
                    intent.putExtra(MiningPoolFragment.EXTRA_FROM, MiningPoolFragment.MODE_VIEW);
                    intent.putExtra(MiningPoolFragment.EXTRA_UUID, user.uuid);
                    intent.putExtra(MiningPoolFragment.EXTRA_NAME, user.name);
                    intent.putExtra(MiningPoolFragment.EXTRA_GRADE, user.grade);
                    intent.putExtra(MiningPoolFragment.EXTRA_COUNT, user.count);
                    intent.putExtra(MiningPoolFragment.EXTRA_TOTAL_COUNT, user.totalCount);
                    root.startActivity(intent);
                }
            }
            break;

            // 领取
            case R.id.tv_receive_mine_pool_gold: {
                receiveGold();
            }
            break;

            // 管理矿池
            case R.id.tv_manage_miningpool: {
                CommonFragmentActivity.startFragment(root.getActivity(), ManageMiningPoolFragment.class.getName());
            }
            break;

            default:
                break;
        }
    }

    /**
     * Holds a row's child views in the row's tag, so recycled rows skip findViewById.
     */
    public class ViewHolder {
        public RoundImageView head;
        public TextView name;
        public TextView level;
        public TextView num;
    }

    /**
     * Drives the joinable-pool ListView. Its own items copy decides the row count, while each
     * row's data comes from the outer poolList.
     */
    class PoolAdapter extends BaseAdapter {
        private ArrayList<UserSummary> items;

        /**
         * A null list is ignored: the previous items stay, and no change is announced.
         */
        public void setItems(ArrayList<UserSummary> items) {
            if (items != null) {
                this.items = (ArrayList<UserSummary>) items.clone();
                this.notifyDataSetChanged();
            }
        }

        /**
         * Empties only the adapter's copy; poolList is cleared separately by the caller.
         */
        public void clearItems() {
            if (this.items != null) {
                this.items.clear();
            }
            this.notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return (this.items == null) ? 0 : this.items.size();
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
            ViewHolder holder;
            if (convertView == null) {
                convertView = LayoutInflater.from(root.getActivity()).inflate(R.layout.item_mining_pool_list, null);
                holder = new ViewHolder();
                holder.head = (RoundImageView) convertView.findViewById(R.id.img_pool_head);
                holder.name = (TextView) convertView.findViewById(R.id.tv_pool_name);
                holder.level = (TextView) convertView.findViewById(R.id.tv_pool_level);
                holder.num = (TextView) convertView.findViewById(R.id.tv_pool_num);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            UserSummary user = poolList.get(position);
            if (user.image != null && user.image.length() > 0) {
                ImageLoader.load(user.image, holder.head, false);
            } else {
                holder.head.setImageResource(R.drawable.head_def);
            }
            if (user.name != null && user.name.length() > 0) {
                holder.name.setText(user.name);
            } else {
                holder.name.setText("匿名矿池");
            }

            holder.level.setText("LV ." + user.grade);
            holder.num.setText(user.count + "/" + user.totalCount);
            return convertView;
        }
    }

    /**
     * Adapts the banner library's loader to the app's ImageLoader. Each path it receives is one
     * entry of the list given to setImages, a URL string here.
     */
    public class BannerImageLoader extends com.youth.banner.loader.ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            ImageLoader.load((String) path, imageView, false);
        }
    }
}
