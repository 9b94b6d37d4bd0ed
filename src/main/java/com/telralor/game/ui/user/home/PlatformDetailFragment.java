/*
 * Shows the content of one message as a list of text rows, fetched by id. A caller must call setId
 * before the view is created, because createView starts the request at once and sends that id as a
 * parameter. The callback appends each entry's content string to items and notifies the adapter.
 * The adapter renders items, and a long press on a row copies its text to the clipboard.
 */
package com.telralor.game.ui.user.home;

import android.content.ClipboardManager;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.wakuang.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * PlatformDetailFragment
 * 功能描述:平台公告
 */
public class PlatformDetailFragment extends FragmentRoot {

    private MessageAdapter adapter;

    /**
     * Filled by the request callback and read by the adapter; it is cleared when each load starts.
     */
    private ArrayList<MessageItem> items = new ArrayList<MessageItem>();

    private LayoutInflater inflater;

    /**
     * Sent as the id request parameter. SystemMessagesConversationsFragment sets it from the
     * tapped message.
     */
    private String id;

    /**
     * Must be called before createView, since loadDetails reads this field at that point.
     */
    public void setId(String id) {
        this.id = id;
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        this.inflater = inflater;
        View rootView = null;
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_platform_detail, null);
        }
        initTitleBar();
        initViews(rootView);
        loadDetails();
        return rootView;
    }

    private void loadDetails() {
        items.clear();
        String url = String.format("%s/mining/mall_detail_msg", HttpRequest2.baseUrl);

        HttpRequest2 request = new HttpRequest2(url, 1);
        // If setId was never called, id is still null when it is added here.
        request.addParam("id", id);
        request.execute(new HttpRequest2.ApiCallback() {

            @Override
            public void onResult(Object tag, String msg, JSONObject rootObject, boolean isSuc) {
                if (isSuc) {
                    try {
                        // A missing "items" key throws JSONException, which is caught below. Rows
                        // added before the exception remain.
                        JSONArray jsonArray = (JSONArray) rootObject.get("items");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                MessageItem item = new MessageItem();
                                // Only the content field is read from each entry.
                                item.content = JsonUtil.getString(jsonObject, "content");

                                items.add(item);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Failures show the server message, or a fixed fallback, and the list stays
                    // empty.
                    ToastUtil.show(getActivity(), HttpRequest2.getErrorMessage(rootObject, msg, "未知错误"));
                }

                // Notified on every outcome, so the list redraws from whatever items holds now.
                // This screen has no separate empty view.
                adapter.notifyDataSetChanged();
            }

            @Override
            public boolean isValid() {
                return PlatformDetailFragment.this.isActive();
            }
        });
    }

    private void initViews(View rootView) {
        // The ListView stays local; only the adapter is kept, because the callback needs it to
        // notify changes.
        ListView listView = (ListView) rootView.findViewById(R.id.listv_platform_detail);

        adapter = new MessageAdapter();
        listView.setAdapter(adapter);
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("平台公告");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onReload(int type) {
        // Only the title bar is reapplied.
        initTitleBar();
    }

    /**
     * Holds a row's text view, so recycled rows skip findViewById.
     */
    public class ViewHolder {

        private TextView contentView;
    }

    class MessageAdapter  extends BaseAdapter {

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
            // A fresh row is inflated and tagged with a new holder; a recycled row reuses the
            // holder from its tag.
            if (null == convertView) {
                convertView = inflater.inflate(R.layout.item_platform_detail, null);
                holder = new ViewHolder();
                holder.contentView = (TextView) convertView.findViewById(R.id.tv_mess_detail);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            MessageItem item = items.get(position);
            holder.contentView.setText(item.content);

            // 文本长按
            holder.contentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    // A new listener replaces the old one on every getView call. It reads the text
                    // view's text at press time, so a recycled view copies the row it shows at
                    // that moment.
                    ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
                    cmb.setText(holder.contentView.getText());
                    ToastUtil.show(getContext(), "已复制到剪切板");
                    // Returning true consumes the long press, so no further long-click handling
                    // runs.
                    return true;
                }
            });
            return convertView;
        }
    }

    public class MessageItem {
        public String content;
    }
}
