/*
 * Fetches a player ranking from the server and shows it as a list, one row per entry in server
 * order. createView inflates the layout, binds a RankingAdapter to the ListView and starts the
 * first load; onReload repeats the load. loadRankingList empties the shared rankingItems list,
 * sends the request and, in its callback, refills the list from the reply's "items" array before
 * telling the adapter to redraw. The adapter reads rankingItems directly, so every change to it
 * must be followed by notifyDataSetChanged.
 */
package com.telralor.game.ui.newhome;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.util.ImageLoader;
import com.telralor.game.util.MoneyFormatter;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.wakuang.R;
import com.youth.banner.Banner;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity, the loading indicator and the active check all come through root, which this class
 * uses but never assigns.
 */
public class HomeRankingListFragment extends HomePageBase implements View.OnClickListener {
    private View rootView;
    /**
     * Set before the first request is sent and never reset, so a failed first load is retried only
     * through onReload.
     */
    private boolean loaded = false;

    private Banner banner;
    private ArrayList<String> imageUrls = new ArrayList<>();
    private ArrayList<BannerData> banners = new ArrayList<>();

    private ListView listView;
    private RankingAdapter adapter;

    /**
     * Row order is the server's order; the rank shown for a row is its index plus one.
     */
    private ArrayList<RankingItem> rankingItems = new ArrayList<>();

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
                              @Nullable Bundle savedInstanceState) {
        rootView = null;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.home_ranking_list, null);
        }
        // Must run before loadRankingList, which calls notifyDataSetChanged on the adapter created
        // here; each call builds a new adapter over the same rankingItems list.
        initViews();
        // The first load runs only on the first createView; later reloads come through onReload,
        // so re-creating the view does not request again.
        if (!loaded) {
            loaded = true;
            loadRankingList();
        }
        return rootView;
    }

    @Override
    public void onReload(int type) {
        // The type argument is ignored, so every reload type runs the same full request.
        loadRankingList();
    }

    private void initViews() {
        listView = rootView.findViewById(R.id.listv_home);
        adapter = new RankingAdapter();
        listView.setAdapter(adapter);
    }

    public class BannerData {
        public String name;
        public ArrayList<String> values;
    }

    class RankingAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // Rows appear only after notifyDataSetChanged, since the count is read live from
            // rankingItems.
            return rankingItems.size();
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
            RankingViewHolder holder;
            if (convertView == null) {
                // Views are inflated once per recycled row and their children are cached in the
                // tag, so reused rows skip the findViewById lookups.
                convertView = LayoutInflater.from(root.getActivity()).inflate(R.layout.item_home_list_ranking, null);
                holder = new RankingViewHolder();
                holder.rankImage = convertView.findViewById(R.id.img_paiming);
                holder.rankText = convertView.findViewById(R.id.tv_paiming);
                holder.nickNameText = convertView.findViewById(R.id.tv_home_list_nick_name);
                holder.powerText = convertView.findViewById(R.id.tv_home_list_power);
                holder.goldText = convertView.findViewById(R.id.tv_home_list_gold);
                convertView.setTag(holder);
            } else {
                holder = (RankingViewHolder) convertView.getTag();
            }
            // Both visibilities are set on every call because a recycled row may still carry the
            // other state from an earlier position.
            if (position == 0) {
                holder.rankImage.setVisibility(View.VISIBLE);
                holder.rankText.setVisibility(View.GONE);
                holder.rankImage.setImageResource(R.drawable.ic_wk_gold);
            } else if (position == 1) {
                holder.rankImage.setVisibility(View.VISIBLE);
                holder.rankText.setVisibility(View.GONE);
                holder.rankImage.setImageResource(R.drawable.ic_wk_yin);
            } else if (position == 2) {
                holder.rankImage.setVisibility(View.VISIBLE);
                holder.rankText.setVisibility(View.GONE);
                holder.rankImage.setImageResource(R.drawable.ic_wk_tong);
            } else {
                holder.rankImage.setVisibility(View.GONE);
                holder.rankText.setVisibility(View.VISIBLE);
                // For example, position 3 shows "4".
                holder.rankText.setText((position+1) + "");
            }
            if (rankingItems.size() > 0) {
                RankingItem item = rankingItems.get(position);
                holder.powerText.setText(item.power);
                // The float gold value goes through MoneyFormatter, while power is shown exactly
                // as the string received.
                holder.goldText.setText(MoneyFormatter.format(item.gold, false));
                if (item.nickName != null && item.nickName.length() > 0) {
                    holder.nickNameText.setText(item.nickName);
                } else {
                    // A null or empty nickname gets a fixed placeholder name, so a recycled row
                    // never keeps an earlier player's name.
                    holder.nickNameText.setText("匿名用户");
                }
            }
            return convertView;
        }
    }

    @Override
    public void onClick(View v) {
    }

    private void loadRankingList() {
        // The loading indicator is paired with showLoading(false, false) in the callback, which
        // runs for both success and failure.
        root.showLoading(true, false);
        // Cleared before the request is sent and the list told at once; it stays empty if the
        // request fails.
        rankingItems.clear();
        adapter.notifyDataSetChanged();
        // The endpoint path is appended to the shared base URL, for example baseUrl +
        // "/mining/rank_list".
        String url = String.format("%s/mining/rank_list", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        HttpRequest2.ApiCallback callback = new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(final Object tag, String msg, JSONObject response, boolean success) {
                // Each reply replaces the rows, so overlapping reloads do not list a player twice.
                rankingItems.clear();
                if (success) {
                    try {
                        // A reply without "items" throws JSONException, which is caught below,
                        // leaving the list empty.
                        JSONArray datas = (JSONArray) response.get("items");
                        if (datas != null && datas.length() > 0) {
                            for (int index=0; index<datas.length(); index++) {
                                JSONObject item = datas.getJSONObject(index);
                                RankingItem ri = new RankingItem();
                                ri.uuid = JsonUtil.getString(item, "uuid");
                                ri.nickName = JsonUtil.getString(item, "nick_name");
                                ri.power = JsonUtil.getString(item, "power", "0");
                                ri.gold = JsonUtil.getFloat(item, "gold", 0.0f);
                                rankingItems.add(ri);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs whether or not parsing succeeded, so a failed request ends with the
                // indicator hidden and an empty list.
                root.showLoading(false, false);
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean isValid() {
                // Reports whether root is active, giving HttpRequest2 a way to tell whether the
                // fragment can still take the result.
                return root.isActive();
            }
        };
        request.execute(callback);
    }

    /**
     * Holds one parsed entry of the "items" array.
     */
    public class RankingItem {
        public String uuid; // 用户id
        public String nickName; // 昵称
        public String power; // 总算力
        public float gold;  // 结算金
    }

    /**
     * Stored in each row view's tag by getView and read back when the view is recycled.
     */
    public class RankingViewHolder {
        public ImageView rankImage; // 前三名的小图
        public TextView rankText; // 其他名次的排名数字
        public TextView nickNameText;
        public TextView powerText;
        public TextView goldText;
    }

    public class BannerImageLoader extends com.youth.banner.loader.ImageLoader {

        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            // 轮播图路径以 String 传入
            ImageLoader.load((String) path, imageView, false);
        }

    }
}
