/*
 * Shows the user's wallet as a list of coin entries fetched from the server's user_all_finance
 * endpoint, and opens a detail screen when an entry is tapped. createView builds the title bar,
 * then wires the list to a WalletAdapter, then starts the request. That order matters because the
 * request callback calls notifyDataSetChanged on the adapter that initViews creates. The callback
 * fills walletItems, which the adapter, the item click handler and the row views all read as their
 * one shared source. Each row is a WalletItem rendered through a WalletViewHolder kept in the
 * recycled view's tag.
 */
package com.telralor.game.ui.user.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.ui.component.ListViewVScrollView;
import com.telralor.game.ui.component.RoundImageView;
import com.telralor.game.util.ImageLoader;
import com.telralor.game.wakuang.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyWalletFragment extends FragmentRoot implements View.OnClickListener{

    /**
     * Shared backing list for the adapter and the click handler. loadWalletList only clears and
     * refills it and never replaces it, so the adapter always reads the current contents.
     */
    private ArrayList<WalletItem> walletItems = new ArrayList<WalletItem>();
    private WalletAdapter walletAdapter;

    @Nullable
    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = null;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_my_wallet, null);
        }
        setupTitleBar();
        initViews(rootView);
        loadWalletList();
        return rootView;
    }

    // 获取钱包信息
    private void loadWalletList() {
        // Cleared before the request so a repeated load does not append to old entries. The
        // adapter is only told of the change once the response arrives.
        walletItems.clear();
        String url = String.format("%s/mining/user_all_finance", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        HttpRequest2.ApiCallback cb = new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object sender, String msg, JSONObject jo, boolean success) {
                String errmsg;
                if (success) {

                    try {
                        // A response without an "items" key makes get throw JSONException, which
                        // is caught below, so the list stays empty.
                        JSONArray ja = (JSONArray) jo.get("items");
                        if (ja != null) {
                            if (ja.length() > 0) {
                                for (int i = 0; i < ja.length(); ++i) {
                                    JSONObject itemObject = ja.getJSONObject(i);
                                    WalletItem item = new WalletItem();
                                    item.logo = JsonUtil.getString(itemObject, "logo");
                                    item.title = JsonUtil.getString(itemObject, "title");
                                    item.gold = JsonUtil.getString(itemObject, "gold");
                                    walletItems.add(item);
                                }
                            }
                        }

                    } catch (JSONException jex) {
                        jex.printStackTrace();
                    }
                } else {
                    errmsg = HttpRequest2.getErrorMessage(jo, msg, "未知错误");
                    ToastUtil.show(getActivity(), errmsg);
                }
                // Runs on success and on failure alike, so a failed request leaves an empty list
                // on screen after the error toast.
                walletAdapter.notifyDataSetChanged();
            }

            @Override
            public boolean isValid() {
                // The callback's validity follows the fragment's isActive state.
                return MyWalletFragment.this.isActive();
            }
        };
        request.execute(cb);
    }

    private void initViews(View rootView) {
        ListViewVScrollView walletList = (ListViewVScrollView) rootView.findViewById(R.id.listv_allmoney);

        walletAdapter = new WalletAdapter();
        walletList.setAdapter(walletAdapter);
        walletList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list view gets its row count from walletItems, so position indexes the same
                // list. The tapped WalletItem object is handed to the detail fragment through
                // setCoinInfo.
                if (walletItems.size() > 0) {
                    WalletItem item = (WalletItem) walletItems.get(position);
                    WalletDetailFragment walletDetailFragment = new WalletDetailFragment();
                    walletDetailFragment.setCoinInfo(item);
                    FragmentNavigator.startFragment(MyWalletFragment.this, walletDetailFragment, 0, false);
                }
            }
        });
    }

    private void setupTitleBar() {
        // A new TitleBar is built on each call, and onReload calls this again when the screen is
        // reloaded.
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("我的钱包");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onReload(int type) {
        setupTitleBar();
    }

    public class WalletItem {
        public String logo;
        public String title;
        public String gold;
    }

    class WalletAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return walletItems.size();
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
            // Row views are recycled. A new row inflates the layout and stores its looked-up views
            // in a WalletViewHolder tag. A reused row takes the holder back from its tag instead
            // of searching the view tree again.
            WalletViewHolder holder = null;
            if (convertView == null) {
                convertView = LayoutInflater.from(getActivity()).inflate(R.layout.item_my_all_money_info, null);
                holder = new WalletViewHolder();
                holder.headImage = (RoundImageView) convertView.findViewById(R.id.img_pic_head);
                holder.titleView = (TextView) convertView.findViewById(R.id.tv_show_title);
                holder.priceView = (TextView) convertView.findViewById(R.id.tv_price);
                convertView.setTag(holder);
            } else {
                holder = (WalletViewHolder) convertView.getTag();
            }

            if (walletItems.size() > 0) {
                WalletItem item = walletItems.get(position);

                // A null or empty logo falls back to the placeholder drawable. This also replaces
                // any image left over on a recycled row.
                if (item.logo != null && item.logo.length() > 0) {
                    ImageLoader.load(item.logo, holder.headImage, false);
                }
                else {
                    holder.headImage.setImageResource(R.drawable.pictures_no);
                }

                holder.titleView.setText(item.title);
                holder.priceView.setText(item.gold);
            }

            return convertView;
        }
    }

    public class WalletViewHolder {
        public RoundImageView headImage;
        public TextView titleView;
        public TextView priceView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                break;

        }
    }
}
