/*
 * Shows a list of promotional activities fetched from the server and opens each one either as a
 * link or as an in-app detail screen. The view is inflated once in the constructor. The first
 * onSelected call wires up the ListView and adapter and then starts the request, whose callback
 * fills the shared items list and tells the adapter to redraw. Later selections go to onRefresh
 * instead of loading again. Each row shows a banner image and a start–end date range, with a
 * placeholder image when there is no banner.
 */
package com.telralor.game.ui;

import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.BaseFragment;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.ui.user.candy.CandyActivityFragment;
import com.telralor.game.util.ImageLoader;
import com.telralor.game.util.UrlUtils;
import com.telralor.game.wakuang.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 名称：优惠活动
 */

public class CandyFragment extends BaseFragment implements View.OnClickListener {

    /**
     * Inflated only once and then reused, so every createView call returns the same view.
     */
    View rootView;
    private ListView listView;
    private LinearLayout noActivityLayout;

    /**
     * Set on the first onSelected so initList and loadActivities run only once. They must run in
     * that order, because the request callback calls adapter.notifyDataSetChanged and adapter is
     * created in initList.
     */
    boolean loaded = false;

    /**
     * Inflating here guarantees rootView exists before onSelected calls initList, which looks up
     * its child views in it.
     */
    public CandyFragment(FragmentRoot fragmentRoot) {
        super(fragmentRoot);
        createView();
    }

    @Override
    public View createView() {
        if (rootView == null) {
            rootView = LayoutInflater.from(fragmentRoot.getActivity()).inflate(R.layout.candy_fragment, null);
        }
        return rootView;
    }

    @Override
    public void onSelected() {
        if (!loaded) {
            loaded = true;
            initList();
            loadActivities();
        } else {
            onRefresh(0);
        }
    }

    @Override
    public void onRefresh(int type) {

    }

    private void initList() {
        noActivityLayout = (LinearLayout) rootView.findViewById(R.id.ll_no_huodong);
        listView = (ListView) rootView.findViewById(R.id.listv_candy);
        adapter = new CandyAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With no loaded items there is no row to act on. Otherwise the clicked position
                // indexes straight into items, which the adapter draws in the same order.
                if(items.size() <= 0){
                    return ;
                }
                CandyActivityItem item = items.get(position);
                // A goto of "0" opens jumpUrl through UrlUtils. A goto of "1" opens
                // CandyActivityFragment inside a CommonFragmentActivity, passing the item id as
                // the detail extra. Any other value does nothing.
                if(item.goTo.equals("0")){
                    UrlUtils.openUrl(fragmentRoot.getActivity(), fragmentRoot, item.jumpUrl);
                }else if(item.goTo.equals("1")){
                    Intent intent = CommonFragmentActivity.createIntent(fragmentRoot.getActivity(), CandyActivityFragment.class.getName());
                    intent.putExtra(CandyActivityFragment.detailIdExtra, item.id);
                    fragmentRoot.startActivity(intent);
                }
            }
        });
    }

    /**
     * Colors from one character after the first startString up to one character after the first
     * endString. For example, in "a[12]b" with "[" and "]", "[" is found at 1 and "]" at 4, giving
     * the range 2 to 5, so "12]" is colored. If a marker is absent, indexOf returns -1 and that
     * bound becomes 0.
     */
    private void highlightText(String content, String startString, String endString, int color, TextView textView) {
        int highlightStart = content.indexOf(startString) + 1;
        int highlightEnd = content.indexOf(endString) + 1;

        SpannableStringBuilder style = new SpannableStringBuilder(content);
        style.setSpan(new ForegroundColorSpan(color), highlightStart, highlightEnd, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(style);
    }

    /**
     * Each ASCII digit gets its own one-character span in the fixed color, so digits separated by
     * other text are colored separately and every other character keeps its normal color.
     */
    public static SpannableStringBuilder highlightDigits(String content) {
        SpannableStringBuilder style = new SpannableStringBuilder(content);
        int length = content.length();
        for (int i = 0; i < length; i++) {
            char ch = content.charAt(i);
            if (ch >= '0' && ch <= '9') {
                style.setSpan(new ForegroundColorSpan(Color.parseColor("#FF8D12")), i, i + 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        return style;
    }

    @Override
    public void onClick(View v) {
        int i = v.getId();
    }

    private void loadActivities() {
        // New items are appended in the callback, so clearing first keeps a repeated call from
        // adding every row a second time.
        this.items.clear();
        String url = String.format("%s/mining/activity_center", HttpRequest2.baseUrl);
        HttpRequest2 jsonReq = new HttpRequest2(url, 1);
        jsonReq.execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject jsonObject, boolean success) {
                // On success, each element of "items" becomes a CandyActivityItem, appended in the
                // server's order. A JSONException stops parsing at the failing element and keeps
                // the items already added. On failure, a toast shows the server's error or the
                // fallback text.
                if (success) {
                    try {
                        JSONArray array = (JSONArray) jsonObject.get("items");
                        if(array != null){
                            if(array.length() > 0){
                                for(int i=0; i<array.length(); i++) {
                                    JSONObject object = array.getJSONObject(i);
                                    CandyActivityItem item = new CandyActivityItem();
                                    item.id = JsonUtil.getString(object, "id");
                                    item.banner = JsonUtil.getString(object, "banner");
                                    item.startDate = JsonUtil.getString(object, "start_date");
                                    item.endDate = JsonUtil.getString(object, "end_date");
                                    item.isCandyActivity = JsonUtil.getString(object, "is_candy_activity");
                                    item.goTo = JsonUtil.getString(object, "goto");
                                    item.jumpUrl = JsonUtil.getString(object, "jump_url");
                                    items.add(item);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    ToastUtil.show(fragmentRoot.getActivity(), HttpRequest2.getErrorMessage(jsonObject, msg, "未知错误"));
                }
                // Runs on both success and failure, so the list always redraws with whatever was
                // parsed, even when that is nothing.
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean isValid() {
                // Reports whether the owning fragmentRoot is still active; the request uses this
                // as the callback's validity check.
                return CandyFragment.this.fragmentRoot.isActive();
            }
        });
    }

    CandyAdapter adapter;
    /**
     * Shared by the adapter, the click listener and the request callback; its order is the
     * on-screen row order.
     */
    private ArrayList<CandyActivityItem> items = new ArrayList<CandyActivityItem>();

    class CandyAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items.size();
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
            // A new row is inflated and its views are cached in a ViewHolder stored as the tag.
            // Recycled rows read the holder back instead of looking the views up again.
            if (convertView == null) {
                convertView = LayoutInflater.from(fragmentRoot.getActivity()).inflate(R.layout.item_activity_detail, null);
                holder = new ViewHolder();
                holder.imageView = (ImageView) convertView.findViewById(R.id.img_show_pic);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_show_time);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            if (items.size() > 0) {
                CandyActivityItem item = items.get(position);
                // Keeps at most the first 11 characters of each date. A 19-character value is cut
                // to 11, while a 10-character value is shown whole.
                String startDate = item.startDate.substring(0, Math.min(11, item.startDate.length()));
                String endDate = item.endDate.substring(0, Math.min(11, item.endDate.length()));
                holder.timeText.setText(startDate + " - " + endDate);
                // A null or empty banner shows the placeholder drawable. Without this, a recycled
                // row would keep the previous row's image.
                if(item.banner != null && item.banner.length() > 0){
                    ImageLoader.load(item.banner, holder.imageView, false);
                }else {
                    holder.imageView.setImageResource(R.drawable.pictures_no);
                }
            }
            return convertView;
        }
    }

    public class ViewHolder {
        public ImageView imageView;
        public TextView timeText;
    }

    /**
     * Every field is a string copied unchanged from the JSON key of the same meaning; goTo drives
     * the click behavior and the dates are trimmed only for display.
     */
    public class CandyActivityItem {
        public String id;
        public String banner;
        public String startDate;
        public String endDate;
        public String isCandyActivity;
        public String goTo;
        public String jumpUrl;
    }
}
