/*
 * Lists messages fetched from the server in a swipe-menu list inside a pull-to-refresh layout, and
 * opens a detail screen for a tapped message. createView saves the inflater, configures the title
 * bar and views, and loads once; pulling down calls loadMessages again. Each reply clears messages
 * and refills it, switches between the empty view and the list, and notifies the adapter. Tapping
 * a row passes that message's id to a new PlatformDetailFragment, so the detail request is keyed
 * by the id field parsed here.
 */
package com.telralor.game.ui.user.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.wakuang.R;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnRefreshListener;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * SystemMessagesConversationsFragment
 * 功能描述:平台 / 公告
 */
public class SystemMessagesConversationsFragment extends FragmentRoot {
    private LinearLayout emptyView;
    private SwipeMenuListView listView;
    private RefreshLayout refreshLayout;

    private MessageAdapter adapter;

    private LayoutInflater inflater;

    private int pageIndex;

    private TextView hintView;

    /**
     * Cleared and refilled by each response. Item clicks index into it
     * by list position.
     */
    private ArrayList<MessageItem> messages = new ArrayList<MessageItem>();

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        // Kept so that getView can inflate rows later.
        this.inflater = inflater;
        View rootView = null;
        if (null == rootView) {

            rootView = inflater.inflate(R.layout.fragment_system_messages_conversations, null);

        }
        initTitleBar();
        initViews(rootView);
        // Runs after initViews, because the callback uses emptyView, listView and adapter.
        loadMessages();
        return rootView;
    }

    private void loadMessages() {
        String url = String.format("%s/mining/mall_msg", HttpRequest2.baseUrl);

        HttpRequest2 request = new HttpRequest2(url, 1);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject rootObject, boolean isSuc) {
                // Pull-to-refresh also calls this method: the current rows are dropped only now that
                // the reply is here, and the adapter is told below. A failure shows no message and
                // ends in the empty view.
                messages.clear();
                if (isSuc) {
                    try {
                        // A missing "items" key throws JSONException, which is caught below. Rows
                        // added before the exception remain.
                        JSONArray jsonArray = (JSONArray) rootObject.get("items");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                MessageItem item = new MessageItem();
                                item.id = JsonUtil.getString(jsonObject, "id");
                                item.title = JsonUtil.getString(jsonObject, "title");
                                item.content = JsonUtil.getString(jsonObject, "content");
                                item.publishTime = JsonUtil.getString(jsonObject, "publish_time");

                                messages.add(item);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // For example, two items show the list. Zero items, or a failure, show the empty
                // view and hide the list.
                if (messages.size() > 0) {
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
                return SystemMessagesConversationsFragment.this.isActive();
            }
        });
    }

    private void initViews(View rootView) {
        emptyView = (LinearLayout) rootView.findViewById(R.id.ll_nohave_info);

        // 下拉刷新
        refreshLayout = (RefreshLayout) rootView.findViewById(R.id.refreshLayout);
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                // 加载新数据
                loadMessages();

                // finishRefresh(2000) ends the refresh indicator after a 2000 ms delay. It does
                // not wait for the reply, which may arrive before or after that.
                refreshLayout.finishRefresh(2000);
            }
        });

        // 列表
        listView = (SwipeMenuListView) rootView.findViewById(R.id.SwipeListView_smc);

        adapter = new MessageAdapter();
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes messages directly. No header view is added to this list, so the
                // position matches the adapter row.
                String messId = messages.get(position).id;
                PlatformDetailFragment detailFragment = new PlatformDetailFragment();
                // setId must come before the fragment starts, because the detail screen sends the
                // id as soon as its view is created.
                detailFragment.setId(messId);
                FragmentNavigator.startFragment(SystemMessagesConversationsFragment.this, detailFragment,
                        0, false);
            }
        });

    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("消息");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    /**
     * Converts dp to pixels using the display density and truncates the result. For example, 10 dp
     * at density 2.0 gives 20.
     */
    private int dpToPx(int dp) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, getResources()
                .getDisplayMetrics());
    }

    @Override
    public void onReload(int type) {
        // Only a reload of type 0 reapplies the title bar; other types do nothing.
        if (type == 0) {
            initTitleBar();
        }
    }

    /**
     * Adds a per-position swipe switch to BaseAdapter, enabled by default.
     */
    public abstract class SwipeAdapter extends BaseAdapter {
        public boolean isSwipeEnabled(int position) {
            return true;
        }
    }

    public class MessageViewHolder {

        public ImageView icon;
        public TextView title;
        public TextView time;
        public TextView content;

    }

    class MessageAdapter  extends SwipeAdapter {

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return null;
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the row id, so onItemClick receives the same number as its id
            // argument.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MessageViewHolder holder;
            if (null == convertView) {
                // A fresh row is inflated and tagged with a new holder; a recycled row reuses the
                // holder from its tag.
                convertView = inflater.inflate(R.layout.item_smc_swipemenulv, null);
                holder = new MessageViewHolder();
                holder.icon = (ImageView) convertView.findViewById(R.id.img_smc_head);
                holder.title = (TextView) convertView.findViewById(R.id.tv_smc_title);
                holder.time = (TextView) convertView.findViewById(R.id.tv_time);
                holder.content  = (TextView) convertView.findViewById(R.id.tv_scrollContent);

                convertView.setTag(holder);
            } else {
                holder = (MessageViewHolder) convertView.getTag();
            }

            // Title, time and content are set on every call, so a recycled row shows only this
            // row's text.
            MessageItem item = messages.get(position);
            holder.title.setText(item.title);
            holder.time.setText(item.publishTime);
            holder.content.setText(item.content);
            return convertView;
        }

        @Override
        public boolean isSwipeEnabled(int position) {
            // Returns false at even positions and true at odd ones. For example, positions 0 and 2
            // give false, and 1 and 3 give true.
            if (position % 2 == 0) {
                return false;
            }
            return true;
        }
    }

    /**
     * One message row. All fields are strings, exactly as JsonUtil.getString returned them.
     */
    public class MessageItem {
        /**
         * Passed to the detail screen when this row is tapped.
         */
        public String id;
        public String title;
        public String content;
        public String publishTime;
    }
}
