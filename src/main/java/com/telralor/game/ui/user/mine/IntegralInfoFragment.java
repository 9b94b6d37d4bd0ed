/*
 * Lists the user's earnings log fetched from the server and switches between the list and an
 * empty-state layout depending on whether any rows arrived. createView keeps the inflater for the
 * adapter, sets the title and binds the views before starting the request, because the callback
 * uses emptyLayout, listView and adapter. Each row shows the entry's type as its title, its time,
 * and its gold amount with a sign and colour.
 */
package com.telralor.game.ui.user.mine;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.util.MoneyFormatter;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.wakuang.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class IntegralInfoFragment extends FragmentRoot{

    /**
     * Saved in createView and reused by the adapter to inflate rows.
     */
    private LayoutInflater inflater;
    private ArrayList<IntegralItem> items = new ArrayList<>();
    private LinearLayout emptyLayout;

    private ListView listView;
    private IntegralAdapter adapter;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        View retView = null;
        if (retView == null) {
            retView = inflater.inflate(R.layout.fragment_integral_info, null);
        }
        showTitle();
        initViews(retView);
        loadIntegralLog();
        return retView;
    }

    private void loadIntegralLog() {
        // Cleared before the request, so a failed or empty response ends on the empty-state
        // layout.
        items.clear();
        String url = String.format("%s/mining/stream_flow_logo", HttpRequest2.baseUrl);
        new HttpRequest2(url, 1).execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject json, boolean success) {
                if (success) {
                    try {
                        // A missing items key throws JSONException, which is caught below. Rows
                        // parsed before a bad element are kept and shown.
                        JSONArray array = (JSONArray) json.get("items");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject listItem = array.getJSONObject(i);
                                IntegralItem item = new IntegralItem();

                                item.gold = JsonUtil.getString(listItem, "gold");
                                item.receiveTime = JsonUtil.getString(listItem, "receive_time");
                                item.type = JsonUtil.getString(listItem, "type");
                                items.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                // Visibility is decided on both success and failure. A failed request shows no
                // toast here, only the empty layout.
                if (items.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    emptyLayout.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean isValid() {
                return IntegralInfoFragment.this.isActive();
            }
        });
    }

    private void initViews(View view) {

        emptyLayout = (LinearLayout)view.findViewById(R.id.ll_nohave_info);
        listView = (ListView)view.findViewById(R.id.listv_integral);
        adapter = new IntegralAdapter();
        listView.setAdapter(adapter);
    }

    private void showTitle() {
        final TitleBar title_bar = new TitleBar(getActivity());
        title_bar.setTitle("我的收益");
        title_bar.showBackButton();
        title_bar.setRightVisible(false);
    }

    @Override
    public void onReload(int type) {
        showTitle();
    }

    class IntegralAdapter extends BaseAdapter {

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
            IntegralViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_integral_info, null);
                holder = new IntegralViewHolder();
                holder.titleText = (TextView) convertView.findViewById(R.id.tv_integral_title);
                holder.timeText = (TextView) convertView.findViewById(R.id.tv_integral_time);
                holder.numText = (TextView) convertView.findViewById(R.id.tv_integral_num);
                convertView.setTag(holder);
            } else {
                holder = (IntegralViewHolder) convertView.getTag();
            }
            // position is always within items because getCount returns items.size().
            IntegralItem item = items.get(position);

            holder.titleText.setText(item.type);
            holder.timeText.setText(item.receiveTime);
            // The sign comes from MoneyFormatter.parse, and zero counts as a gain. For example,
            // "0" shows as "+ 0" and "12.5" shows as "+ 12.5", both in orange.
            float gold = MoneyFormatter.parse(item.gold);
            if (gold >= 0) {
                holder.numText.setText("+ " + item.gold);
                holder.numText.setTextColor(Color.parseColor("#FF6600"));
            } else {
                // The amount already carries its minus sign, which the prefix replaces.
                holder.numText.setText("- " + item.gold.substring(1));
                // Losses are drawn in dark grey, in contrast to the orange used for gains.
                holder.numText.setTextColor(Color.parseColor("#313131"));
            }

            return convertView;
        }
    }

    public class IntegralItem {
        public String gold;
        public String receiveTime;
        public String type;
    }

    /**
     * The fields are private, but the adapter reads them directly, which Java allows between
     * classes nested in the same outer class.
     */
    public class IntegralViewHolder {
        private TextView titleText;
        private TextView timeText;
        private TextView numText;
    }
}
