/*
 * Shows a list of activities fetched from the server's activity_center endpoint, each row showing
 * a banner picture and a start–end date, and opens either a link or the candy activity screen when
 * a row is tapped. createView builds the title bar, creates the list adapter, then starts the
 * request. The response callback fills the shared activities list and tells the adapter to redraw.
 * The adapter and the click listener both read that same list by position.
 */
package com.telralor.game.ui.user.mine;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.util.ImageLoader;
import com.telralor.game.util.UrlUtils;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.user.candy.CandyActivityFragment;
import com.telralor.game.wakuang.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 活动中心
 */
public class ActivityCenterFragment extends FragmentRoot {

    /**
     * Created in initViews; the response callback in loadActivities calls notifyDataSetChanged on
     * it, so initViews has to run before loadActivities.
     */
    private ActivityAdapter adapter;
    /**
     * Backing list for both the adapter and the click listener; only the loadActivities callback
     * adds to it.
     */
    private ArrayList<ActivityItem> activities = new ArrayList<>();

    @Override
    protected View createView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle bundle) {
        View root = null;
        if (root == null) {
            root = layoutInflater.inflate(R.layout.fragment_activity_center, null);
        }
        // Header, then views, then the request: the callback needs the adapter that initViews
        // creates.
        setupHeader();
        initViews(root);
        loadActivities();
        return root;
    }

    private void loadActivities() {
        // Emptied first so a repeated load replaces the rows instead of appending duplicates.
        activities.clear();
        String url = String.format("%s/mining/activity_center", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object data, String message, JSONObject obj, boolean successed) {
                if (successed) {
                    try {
                        // If the response has no "items" key, org.json's get throws JSONException,
                        // which is caught below and leaves the list empty.
                        JSONArray jsonArray = (JSONArray) obj.get("items");
                        // An empty array adds nothing, so the list shows no rows.
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject object = jsonArray.getJSONObject(i);
                                ActivityItem item = new ActivityItem();
                                item.id = JsonUtil.getString(object, "id");
                                item.banner = JsonUtil.getString(object, "banner");
                                item.startDate = JsonUtil.getString(object, "start_date");
                                item.endDate = JsonUtil.getString(object, "end_date");
                                item.isCandyActivity = JsonUtil.getString(object, "is_candy_activity");
                                // gotoType decides what a tap does ("0" opens jumpUrl, "1" opens
                                // the candy screen); the two dates are only trimmed for display.
                                item.gotoType = JsonUtil.getString(object, "goto");
                                item.jumpUrl = JsonUtil.getString(object, "jump_url");
                                // The try wraps the whole loop, so a bad element stops parsing but
                                // keeps the items already added before it.
                                activities.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The toast text comes from the response, with "未知错误" as the fallback.
                    message = HttpRequest2.getErrorMessage(obj, message, "未知错误");
                    ToastUtil.show(getActivity(), message);
                }
                // Runs after success, failure and a parse error alike, so the list always redraws
                // with whatever was collected.
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean isValid() {
                // Ties this callback's validity to whether the fragment is still active.
                return ActivityCenterFragment.this.isActive();
            }
        });
    }

    private void initViews(View root) {
        ListView listView = (ListView) root.findViewById(R.id.listv_activity);
        adapter = new ActivityAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // The position is used directly as the list index.
                if (activities.size() > 0) {
                    ActivityItem item = activities.get(position);
                    // Only "0" and "1" are handled; any other gotoType value makes the tap do
                    // nothing.
                    if (item.gotoType.equals("0")) {//链接
                        UrlUtils.openUrl(getActivity(), ActivityCenterFragment.this, item.jumpUrl);
                    } else if (item.gotoType.equals("1")) {//喂糖活动列表
                        Intent intent = CommonFragmentActivity.createIntent(getActivity(), CandyActivityFragment.class.getName());
                        // The activity id goes to the candy screen under its detailIdExtra key.
                        intent.putExtra(CandyActivityFragment.detailIdExtra, item.id);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    private void setupHeader() {
        // A new TitleBar is built on each call; onReload calls this again to redo the header.
        TitleBar title = new TitleBar(getActivity());
        title.setTitle("活动中心");
        title.showBackButton();
        title.setRightVisible(false);
    }

    @Override
    public void onReload(int type) {
        // Only the header is rebuilt here; the activity list is not fetched again.
        setupHeader();
    }

    /**
     * Holds one row's values as strings, exactly as read from the response.
     */
    public class ActivityItem {
        public String banner;
        public String startDate;
        public String endDate;
        public String isCandyActivity;
        public String id;
        public String gotoType;
        public String jumpUrl;
    }

    class ActivityAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // The row count follows the activities list, so rows appear only after the callback
            // has added items and notified the adapter.
            return activities.size();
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
            ViewHolder holder;
            // Inflates and tags a holder only when no recycled row is passed in; recycled rows
            // reuse their stored holder.
            if (view == null) {
                view = LayoutInflater.from(getActivity()).inflate(R.layout.item_activity_detail, null);
                holder = new ViewHolder();
                holder.image = (ImageView) view.findViewById(R.id.img_show_pic);
                holder.time = (TextView) view.findViewById(R.id.tv_show_time);
                view.setTag(holder);
            } else {
                holder = (ViewHolder) view.getTag();
            }

            if (activities.size() > 0) {
                ActivityItem item = activities.get(i);
                // Shows only the first 11 characters of each date; a shorter date shows whole.
                String startTime = item.startDate.substring(0, Math.min(11, item.startDate.length()));
                String endTime = item.endDate.substring(0, Math.min(11, item.endDate.length()));
                holder.time.setText(startTime + " - " + endTime);
                // A null or empty banner shows the pictures_no drawable; otherwise the banner URL
                // is loaded into the row's image.
                if (item.banner == null || item.banner.length() <=0) {
                    holder.image.setImageResource(R.drawable.pictures_no);
                } else {
                    ImageLoader.load(item.banner, holder.image, false);
                }
            }
            return view;
        }
    }

    /**
     * Caches a row's image and time views so findViewById runs once per inflated row, not on every
     * redraw.
     */
    public class ViewHolder {
        public ImageView image;
        public TextView time;
    }
}
