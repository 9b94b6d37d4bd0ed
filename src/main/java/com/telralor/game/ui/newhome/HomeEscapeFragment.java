/*
 * Shows two lists of steal targets, individual players and mining pools, each with a label for the
 * remaining attempt count, all fetched from four endpoints under HttpRequest2.baseUrl. createView
 * inflates the layout and calls initViews to bind views, adapters and listeners. On first creation
 * it then starts all four loads; on later creations it hands the cached lists to the new adapters
 * and refetches only the counts. Each load callback parses the reply's "items" array into a
 * fragment-held list, then gives the adapter a copy. Pull-to-refresh reruns all four loads, and
 * tapping a row opens a detail screen with that row's fields as extras.
 */
package com.telralor.game.ui.newhome;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.util.ImageLoader;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.ui.component.ListViewVScrollView;
import com.telralor.game.ui.component.RoundImageView;
import com.telralor.game.ui.user.UserSummary;
import com.telralor.game.ui.user.escape.ShowMiningEscapePoolFragment;
import com.telralor.game.ui.user.escape.ShowPersonalEscapePoolFragment;
import com.telralor.game.wakuang.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;
import com.youth.banner.Banner;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 逃跑
 * */
public class HomeEscapeFragment extends HomePageBase implements View.OnClickListener {
    /**
     * Each createView call inflates this view afresh, and every findViewById in initViews looks up
     * views beneath it.
     */
    private View rootView;

    /**
     * These labels are filled from the first entry of the matching count reply. If a reply yields
     * no entries, the label keeps its previous text.
     */
    private TextView personalCountText, poolCountText;
    private ListViewVScrollView personalListView;
    private ListViewVScrollView miningListView;
    /**
     * Each adapter holds its own shallow copy of a fragment list, so new data only appears after
     * setItems is called again.
     */
    private PersonalAdapter personalAdapter;
    private MiningPoolAdapter miningAdapter;

    /**
     * These placeholders are shown in place of a list that has no rows.
     */
    private LinearLayout personalEmptyLayout;
    private LinearLayout miningEmptyLayout;

    private Banner banner;

    /**
     * These lists outlive the view and are reused when createView runs again.
     */
    private ArrayList<PersonalItem> personalItems = new ArrayList<PersonalItem>();
    /**
     * The click listeners index these lists by row position, so their order must match what the
     * adapters were last given.
     */
    private ArrayList<UserSummary> miningItems = new ArrayList<UserSummary>();

    /**
     * The whole count reply is parsed, though only index 0 is read. These lists are cleared when a
     * count load starts, not when its reply arrives.
     */
    private ArrayList<StealCountItem> personalCountItems = new ArrayList<StealCountItem>();
    private ArrayList<StealCountItem> miningCountItems = new ArrayList<StealCountItem>();

    /**
     * This fragment-level flag is set on the first createView and decides between a full fetch and
     * replaying cached lists.
     */
    private boolean initialized = false;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Because rootView is cleared first, each call inflates a new layout, and initViews then
        // binds new views and new adapters.
        rootView = null;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.home_escape_fragment, null);
        }
        // initViews must run before any load, since the loads clear and fill the adapters it
        // creates and write to the labels and empty layouts it looks up.
        initViews();

        // initialized outlives the view. The first creation loads both pools and both counts;
        // later creations reuse the lists already fetched.
        if(!initialized){
            initialized = true;
            //处理首次加载
            loadPersonalPool();
            loadMiningPool();
            loadPersonalCount();
            loadMiningCount();
        }
        // 处理二次加载 和 非首次加载
        else {
            // The new adapters start empty, so cached rows are handed to them here. For example,
            // three cached players give personalAdapter a three-row copy without a network call.
            if (personalItems.size() > 0){
                personalEmptyLayout.setVisibility(View.GONE);
                personalAdapter.setItems(personalItems);
            }
            else {
                personalEmptyLayout.setVisibility(View.VISIBLE);
            }

            if (miningItems.size() > 0){
                miningEmptyLayout.setVisibility(View.GONE);
                miningAdapter.setItems(miningItems);
            }
            // Counts are refetched on every re-creation but the pools are not, so pool rows come
            // from the first fetch or the last pull-to-refresh.
            onReload(0);
        }
        return rootView;
    }

    @Override
    public void onReload(int type) {
        loadPersonalCount();
        loadMiningCount();
    }

    private void loadPersonalPool(){
        // The callback hides the indicator after the reply, whether or not the reply parsed.
        root.showLoading(true, false);

        // Both the fragment list and the adapter copy are cleared, so no rows show while the
        // request is pending.
        personalItems.clear();
        personalAdapter.clearItems();

        String url = String.format("%s/mining/steal_gold", HttpRequest2.baseUrl);

        new HttpRequest2(url, 1).execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject json, boolean isOK) {
                // Each reply replaces the list, so overlapping reloads do not list a player twice.
                personalItems.clear();
                // A failed reply leaves personalItems empty, so the empty placeholder appears
                // instead of stale rows.
                if (isOK) {
                    try {
                        // org.json's get throws JSONException when "items" is absent, and the
                        // catch swallows it. Rows parsed before a bad element stay in the list.
                        JSONArray jPoolArray = (JSONArray) json.get("items");
                        if (jPoolArray != null && jPoolArray.length() > 0) {
                            for (int i = 0; i < jPoolArray.length(); i++){
                                JSONObject jPool = jPoolArray.getJSONObject(i);

                                PersonalItem item = new PersonalItem();
                                // Each array element becomes one row. Its uuid, nickName and grade
                                // are later sent as extras when the row is tapped.
                                item.uuid = JsonUtil.getString(jPool, "uuid");
                                item.picUrl = JsonUtil.getString(jPool, "t_pic");
                                item.nickName = JsonUtil.getString(jPool, "nick_name");
                                item.grade = JsonUtil.getString(jPool, "grade", "0");

                                personalItems.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (personalItems.size() > 0){
                    personalEmptyLayout.setVisibility(View.GONE);
                }
                else {
                    personalEmptyLayout.setVisibility(View.VISIBLE);
                }

                // setItems stores a clone, so clearing personalItems later does not empty the rows
                // on screen until clearItems or setItems runs again.
                personalAdapter.setItems(personalItems);

                root.showLoading(false, false);
            }

            @Override
            public boolean isValid() {
                // Every load ties its callback's validity to root.isActive().
                return root.isActive();
            }
        });
    }

    private void loadMiningPool(){
        root.showLoading(true, false);

        miningItems.clear();
        miningAdapter.clearItems();

        String url = String.format("%s/mining/mining_pool_steal_gold", HttpRequest2.baseUrl);

        new HttpRequest2(url, 1).execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject json, boolean isOK) {
                miningItems.clear();
                if (isOK) {
                    try {
                        JSONArray jPoolArray = (JSONArray) json.get("items");
                        if (jPoolArray != null && jPoolArray.length() > 0) {
                            for (int i = 0; i < jPoolArray.length(); i++){
                                JSONObject jPool = jPoolArray.getJSONObject(i);

                                UserSummary item = new UserSummary();
                                // UserSummary.parse fills the fields the row view and click
                                // listener read: image, name, grade, count and totalCount.
                                item.parse(jPool);

                                miningItems.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (miningItems.size() > 0){
                    miningEmptyLayout.setVisibility(View.GONE);
                }

                miningAdapter.setItems(miningItems);

                root.showLoading(false, false);
            }

            @Override
            public boolean isValid() {
                return root.isActive();
            }
        });
    }

    private void loadPersonalCount(){
        // Two overlapping count loads both append to this list, and the label shows index 0, which
        // comes from the first reply to arrive.
        personalCountItems.clear();

        String url = String.format("%s/mining/steal_gold_count", HttpRequest2.baseUrl);

        new HttpRequest2(url, 1).execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject json, boolean isOK) {
                if (isOK) {
                    try {
                        JSONArray jPoolArray = (JSONArray) json.get("items");
                        if (jPoolArray != null && jPoolArray.length() > 0) {
                            for (int i = 0; i < jPoolArray.length(); i++){
                                JSONObject jPool = jPoolArray.getJSONObject(i);

                                StealCountItem item = new StealCountItem();
                                item.uuid = JsonUtil.getString(jPool, "uuid");
                                item.hasStealCount = JsonUtil.getString(jPool, "has_steal_count");

                                personalCountItems.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Only the first entry is shown. For example, items [{uuid:"u1",
                // has_steal_count:"3"}] sets the label to the fixed prefix followed by "3".
                if (personalCountItems.size() > 0){
                    StealCountItem item = personalCountItems.get(0);
                    personalCountText.setText("剩余次数：" + item.hasStealCount);
                }
            }

            @Override
            public boolean isValid() {
                return root.isActive();
            }
        });
    }

    private void loadMiningCount(){
        // This mirrors loadPersonalCount, but against the pool-count endpoint, and it writes to
        // poolCountText.
        miningCountItems.clear();

        String url = String.format("%s/mining/mining_pool_steal_gold_count", HttpRequest2.baseUrl);

        new HttpRequest2(url, 1).execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject json, boolean isOK) {
                if (isOK) {
                    try {
                        JSONArray jPoolArray = (JSONArray) json.get("items");
                        if (jPoolArray != null && jPoolArray.length() > 0) {
                            for (int i = 0; i < jPoolArray.length(); i++){
                                JSONObject jPool = jPoolArray.getJSONObject(i);

                                StealCountItem item = new StealCountItem();
                                item.uuid = JsonUtil.getString(jPool, "uuid");
                                item.hasStealCount = JsonUtil.getString(jPool, "has_steal_count");

                                miningCountItems.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // An empty or failed reply leaves poolCountText unchanged, so the last known count
                // stays visible.
                if (miningCountItems.size() > 0){
                    StealCountItem item = miningCountItems.get(0);
                    poolCountText.setText("剩余次数：" + item.hasStealCount);
                }
            }

            @Override
            public boolean isValid() {
                return root.isActive();
            }
        });
    }

    @Override
    public void onClick(View v) {

    }

    public class StealCountItem{
        public String uuid;
        public String hasStealCount;
    }

    public class PersonalItem{
        public String uuid;
        public String picUrl;
        public String nickName;
        public String grade;
    }

    /**
     * One holder type serves both row layouts. The pool adapter fills only the pool fields and the
     * personal adapter only the personal fields, leaving the rest null.
     */
    public class ViewHolder{
        public RoundImageView poolPic;
        public TextView poolName;
        public TextView poolGrade;
        public TextView poolRatio;

        public RoundImageView personalPic;
        public TextView personalName;
        public TextView personalGrade;
    }

    /**
     * getItem and getItemId carry no data, so clicks resolve rows through the fragment's
     * miningItems instead of through this adapter.
     */
    class MiningPoolAdapter extends BaseAdapter {
        private ArrayList<UserSummary> items;

        /**
         * A null list is ignored without a refresh. Otherwise ArrayList.clone makes a shallow copy
         * that shares its UserSummary objects with miningItems.
         */
        public void setItems(ArrayList<UserSummary> ary) {
            if (null != ary) {
                items = (ArrayList<UserSummary>) ary.clone();
                notifyDataSetChanged();
            }
        }

        /**
         * This notifies even when no list was ever set, so the ListView redraws with zero rows.
         */
        public void clearItems() {
            if (null != items) {
                items.clear();
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            // Before the first setItems call, the adapter reports zero rows.
            return (null == items) ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            // A recycled row already carries its holder as a tag, so only a new row is inflated
            // and has its views looked up.
            if (null == view) {
                view = LayoutInflater.from(HomeEscapeFragment.this.root.getActivity()).inflate(R.layout.item_escape_pool_list, null);
                holder = new ViewHolder();

                holder.poolPic = (RoundImageView) view.findViewById(R.id.img_pool_pic);
                holder.poolName = (TextView) view.findViewById(R.id.tv_pool_name);
                holder.poolGrade = (TextView) view.findViewById(R.id.tv_pool_grade);
                holder.poolRatio = (TextView) view.findViewById(R.id.tv_pool_bili);

                view.setTag(holder);
            }
            else {
                holder = (ViewHolder) view.getTag();
            }

            UserSummary item = this.items.get(i);
            // An empty image path falls back to the default head drawable, and an empty name falls
            // back to a fixed label.
            if (item.image.length() > 0) {
                ImageLoader.load(item.image, holder.poolPic, false);
            } else {
                holder.poolPic.setImageResource(R.drawable.head_def);
            }
            if (item.name.length() > 0) {
                holder.poolName.setText(item.name);
            } else {
                holder.poolName.setText("匿名矿池");
            }
            holder.poolGrade.setText("LV ." + item.grade);
            // The ratio joins count and totalCount with a slash; for example, 3 and 10 give
            // "3/10".
            holder.poolRatio.setText(item.count +"/"+ item.totalCount);

            return view;
        }
    }


    /**
     * This has the same structure as MiningPoolAdapter, but over PersonalItem rows and the
     * personal row layout.
     */
    class PersonalAdapter extends BaseAdapter {
        private ArrayList<PersonalItem> items;

        public void setItems(ArrayList<PersonalItem> ary) {
            if (null != ary) {
                // This is a shallow copy, so the PersonalItem objects are shared with
                // personalItems.
                items = (ArrayList<PersonalItem>) ary.clone();
                notifyDataSetChanged();
            }
        }

        public void clearItems() {
            if (null != items) {
                items.clear();
            }
            notifyDataSetChanged();
        }

        @Override
        public int getCount() {
            return (null == items) ? 0 : items.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return 0;
        }

        @Override
        public View getView(int i, View view, ViewGroup viewGroup) {
            ViewHolder holder = null;
            if (null == view) {
                view = LayoutInflater.from(HomeEscapeFragment.this.root.getActivity()).inflate(R.layout.item_escape_personal, null);
                holder = new ViewHolder();

                holder.personalPic = (RoundImageView) view.findViewById(R.id.img_personal_pic);
                holder.personalName = (TextView) view.findViewById(R.id.tv_personal_name);
                holder.personalGrade = (TextView) view.findViewById(R.id.tv_personal_grade);

                view.setTag(holder);
            }
            else {
                holder = (ViewHolder) view.getTag();
            }

            PersonalItem item = this.items.get(i);
            // With an empty picture URL, the loader is given a fixed drawable URI instead of a
            // remote one.
            if (item.picUrl.length() > 0) {
                ImageLoader.load(item.picUrl, holder.personalPic, false);
            } else {
                ImageLoader.load("drawable://2130837669", holder.personalPic, false);
            }
            if (item.nickName.length() > 0) {
                holder.personalName.setText(item.nickName);
            } else {
                holder.personalName.setText("匿名用户");
            }
            // grade follows the "LV ." prefix, so a grade of "5" shows as "LV .5".
            holder.personalGrade.setText("LV ." + item.grade);

            return view;
        }
    }

    private void initViews() {
        //设置轮播
        banner = rootView.findViewById(R.id.banner_escape);

        final RefreshLayout refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout); //下拉刷新
        // Pull-to-refresh reruns all four loads, so both pool lists are cleared and refetched,
        // unlike re-creation, which refetches only the counts.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                loadPersonalPool();
                loadMiningPool();
                loadPersonalCount();
                loadMiningCount();
                // finishRefresh(2000) ends the refresh animation after a 2000 ms delay, whether or
                // not the four replies have arrived.
                refreshLayout.finishRefresh(2000);
            }
        });

        personalCountText = rootView.findViewById(R.id.tv_escape_personal_count);
        poolCountText = rootView.findViewById(R.id.tv_escape_pool_count);

        personalEmptyLayout = rootView.findViewById(R.id.ll_nohave_pool_per);
        miningEmptyLayout = rootView.findViewById(R.id.ll_nohave_pool_mining);

        personalListView = rootView.findViewById(R.id.listV_personal);
        personalAdapter = new PersonalAdapter();
        personalListView.setAdapter(personalAdapter);

        miningListView = rootView.findViewById(R.id.listV_mining_pool);
        miningAdapter = new MiningPoolAdapter();
        miningListView.setAdapter(miningAdapter);

        personalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The size check ignores taps while the list is empty or mid-reload. position
                // indexes personalItems directly, relying on that list matching the adapter's copy
                // row for row.
                if (personalItems.size() > 0) {
                    PersonalItem item = personalItems.get(position);

                    // CommonFragmentActivity hosts the detail screen and is given the target
                    // fragment's class name. uuid, nickName and grade travel as extras.
                    Intent intent = CommonFragmentActivity.createIntent(HomeEscapeFragment.this.root.getActivity(),
                            ShowPersonalEscapePoolFragment.class.getName());

                    intent.putExtra(ShowPersonalEscapePoolFragment.extraUuid, item.uuid);
                    intent.putExtra(ShowPersonalEscapePoolFragment.extraName, item.nickName);
                    intent.putExtra(ShowPersonalEscapePoolFragment.extraGrade, item.grade);

                    HomeEscapeFragment.this.root.startActivity(intent);
                }
            }
        });

        miningListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // This uses the same guard and position lookup as the personal list, against
                // miningItems.
                if (miningItems.size() > 0) {
                    UserSummary item = miningItems.get(position);

                    Intent intent = CommonFragmentActivity.createIntent(HomeEscapeFragment.this.root.getActivity(),
                            ShowMiningEscapePoolFragment.class.getName());

                    intent.putExtra(ShowMiningEscapePoolFragment.EXTRA_UUID, item.uuid);
                    intent.putExtra(ShowMiningEscapePoolFragment.EXTRA_NAME, item.name);
                    intent.putExtra(ShowMiningEscapePoolFragment.EXTRA_GRADE, item.grade);

                    // Pool rows also pass count and totalCount, the two values shown in the row's
                    // ratio label.
                    intent.putExtra(ShowMiningEscapePoolFragment.EXTRA_COUNT, item.count);
                    intent.putExtra(ShowMiningEscapePoolFragment.EXTRA_TOTAL_COUNT, item.totalCount);

                    HomeEscapeFragment.this.root.startActivity(intent);
                }
            }
        });
    }

    private ArrayList<String> bannerImages = new ArrayList<String>();

    /**
     * This routes the banner library's image loading through the app's ImageLoader, casting each
     * path to String.
     */
    public class BannerImageLoader extends com.youth.banner.loader.ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            ImageLoader.load((String) path, imageView, false);
        }
    }
}
