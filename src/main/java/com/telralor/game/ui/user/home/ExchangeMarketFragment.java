/*
 * Shows a list of exchange entries fetched from the server, under a fixed header. createView saves
 * the inflater, configures the title bar, builds the ListView with its header and adapter, and
 * then starts one request. The request callback parses the items array into exchangeItems,
 * switches between the empty view and the list, and notifies the adapter. The adapter reads the
 * same exchangeItems list, so createView must finish initViews before any reply can arrive.
 */
package com.telralor.game.ui.user.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.util.ImageLoader;
import com.telralor.game.util.MoneyFormatter;
import com.telralor.game.wakuang.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * ExchangeMarketFragment
 * 功能描述:兑换详情
 */
public class ExchangeMarketFragment extends FragmentRoot {
    private LinearLayout emptyView;
    private ListView listView;

    private ExchangeAdapter adapter;

    /**
     * Shared state: the request callback appends to it and the adapter reads its size and rows by
     * position.
     */
    private ArrayList<ExchangeItem> exchangeItems = new ArrayList<ExchangeItem>();

    /**
     * Kept from createView so that initViews can inflate the header and getView can inflate rows
     * later.
     */
    private LayoutInflater inflater;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Must be set before initViews runs, because the header is inflated with this field.
        this.inflater = inflater;
        View rootView = null;
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_exchange_market, null);
        }
        initTitleBar();
        initViews(rootView);
        // Runs after initViews because the callback uses emptyView, listView and adapter.
        loadExchangeDetails();
        return rootView;
    }

    private void loadExchangeDetails() {
        // Cleared before the request so the callback appends to an empty list. A failed reply or
        // an empty reply leaves it empty, and the empty view is then shown.
        exchangeItems.clear();

        String url = String.format("%s/mining/exchange_details", HttpRequest2.baseUrl);

        HttpRequest2 request = new HttpRequest2(url, 1);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject rootObject, boolean isSuc) {
                if (isSuc) {
                    try {
                        // A missing "items" key makes get throw JSONException, which is caught
                        // below. Any rows parsed before the exception stay in the list.
                        JSONArray items = (JSONArray) rootObject.get("items");
                        if (items != null && items.length() > 0) {
                            for (int i = 0; i < items.length(); i++) {
                                JSONObject item = items.getJSONObject(i);
                                ExchangeItem exchangeItem = new ExchangeItem();
                                exchangeItem.bid = JsonUtil.getString(item, "bid");
                                exchangeItem.completeName = JsonUtil.getString(item, "complete_name");
                                exchangeItem.price = JsonUtil.getString(item, "price");
                                exchangeItem.image = JsonUtil.getString(item, "image");
                                exchangeItem.exchangeRatio = JsonUtil.getString(item, "exchange_ratio");
                                exchangeItems.add(exchangeItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // The toast text comes from getErrorMessage, with a fixed fallback string.
                    ToastUtil.show(getActivity(), HttpRequest2.getErrorMessage(rootObject, msg, "未知错误"));
                }

                // For example, a reply with three items hides the empty view and shows the list. A
                // failure or a zero-length array shows the empty view instead.
                if (exchangeItems.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                    listView.setVisibility(View.VISIBLE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                }

                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean isValid() {
                // Ties the validity of this callback to the fragment's isActive state.
                return ExchangeMarketFragment.this.isActive();
            }
        });
    }

    private void initViews(View rootView) {
        emptyView = (LinearLayout) rootView.findViewById(R.id.ll_nohave_info);
        listView = (ListView) rootView.findViewById(R.id.listv_exchange_market);

        View topView = inflater.inflate(R.layout.head_exchange_market, null);
        // The header is added before setAdapter. The ListView wraps the adapter, so the header
        // sits above the rows while getView still receives 0 for the first data row.
        listView.addHeaderView(topView);

        adapter = new ExchangeAdapter();
        listView.setAdapter(adapter);
    }

    private void initTitleBar() {
        // The TitleBar is built, configured and not kept, so onReload calls this method again to
        // reapply it.
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("兑换详情");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onReload(int type) {
        // Only the title bar is reapplied; the list is not reloaded.
        initTitleBar();
    }

    /**
     * Caches a row's child views, so each inflated row calls findViewById only once.
     */
    public class ViewHolder {

        private ImageView image;

        private TextView bidView;

        private TextView nameView;

        private TextView priceView;

        private TextView ratioView;
    }

    /**
     * Serves exchangeItems to the ListView. getItem and getItemId return constants, so rows are
     * read straight from the list by position.
     */
    class ExchangeAdapter  extends BaseAdapter {

        @Override
        public int getCount() {
            return exchangeItems.size();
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
            // A null convertView means a fresh row: inflate it, find the five child views and
            // store the holder as its tag. Otherwise the holder is taken back from the tag.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_exchange_list_ranking, null);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.img_change_image);
                holder.bidView = (TextView) convertView.findViewById(R.id.tv_change_bid);
                holder.nameView = (TextView) convertView.findViewById(R.id.tv_change_completename);
                holder.priceView = (TextView) convertView.findViewById(R.id.tv_change_price);
                holder.ratioView = (TextView) convertView.findViewById(R.id.tv_bili);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            ExchangeItem item = exchangeItems.get(position);

            // 图片
            if (item.image != null && item.image.length() > 0) {
                // Only a non-empty image string is handed to ImageLoader.
                ImageLoader.load(item.image, holder.image, false);
            } else {
                // The placeholder is set explicitly so that a recycled row does not keep an
                // earlier row's image.
                holder.image.setImageResource(R.drawable.pictures_no);
            }

            holder.bidView.setText(item.bid);

            holder.nameView.setText(item.completeName);

            // The price string is parsed and shown with three decimals. For example, a parsed
            // value of 12.5 displays as 12.500.
            holder.priceView.setText(String.format("%.3f", MoneyFormatter.parse(item.price)));

            // An empty ratio shows the placeholder text. Otherwise "1:" is prefixed, so a ratio of
            // 50 shows as 1:50.
            if (item.exchangeRatio.length() == 0) {
                holder.ratioView.setText("1:???");
            } else {
                holder.ratioView.setText("1:" + item.exchangeRatio);
            }
            return convertView;

        }
    }

    /**
     * One parsed row. Every field is a string, exactly as JsonUtil.getString returned it.
     */
    public class ExchangeItem {
        public String bid;
        public String completeName;
        public String price;
        public String image;
        public String exchangeRatio;
    }
}
