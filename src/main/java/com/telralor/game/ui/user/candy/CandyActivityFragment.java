/*
 * Builds the candy activity page: three radio-button tabs over one list that shows the user's luck
 * task, a luck ranking, or help entries about luck. On creation it reads the detail id from the
 * hosting activity's intent, binds the views, and starts four independent requests. Each of the
 * three list loaders clears its own list, refills it when the response arrives, and refreshes
 * whichever adapter is current. The register-URL request chains into the share-info request, which
 * renders a QR-code share card and saves it to an image on a background thread. The poster and
 * invite buttons do nothing until qrCodePath is set.
 */
package com.telralor.game.ui.user.candy;

import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ui.TabIndicator.TabIndicatorView;
import com.telralor.game.framework.FragmentNavigator;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.ui.component.ListViewVScrollView;
import com.telralor.game.ui.component.PopupCallbacks;
import com.telralor.game.ui.user.widget.PopupUtil;
import com.telralor.game.ui.user.widget.QrCodeUtils;
import com.telralor.game.ui.user.widget.SharePopupWindow;
import com.telralor.game.wakuang.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 糖果活动页面
 */

public class CandyActivityFragment extends FragmentRoot implements View.OnClickListener {

    /**
     * Index of the visible tab: 0 is the luck task, 1 the ranking, 2 the knowledge list. It
     * indexes tabButtonIds, and CandyListAdapter reads it on every getCount and getView call, so
     * it changes together with the adapter in selectTab.
     */
    int tabType = 0;
    private View rootView;
    private ListViewVScrollView listView;

    private CandyListAdapter listAdapter;

    /**
     * Backing lists for the three tabs. The adapter reads them directly instead of copying them,
     * so each loader's clear and add become visible at the next notifyDataSetChanged.
     */
    private ArrayList<LuckItem> luckItems = new ArrayList<>();
    private ArrayList<RankItem> rankItems = new ArrayList<>();
    private ArrayList<KnowledgeItem> knowledgeItems = new ArrayList<>();

    private TextView myShouqiText;
    private String registerUrl;
    /**
     * Written by the background thread started in requestShareInfo and read on the UI thread by
     * the share buttons, hence volatile. It stays null until the share card has been saved, and
     * while it is null both share buttons ignore taps.
     */
    private volatile String qrCodePath; // 二维码图片路径
    private String shareUrl;
    /**
     * Position in this array is the tab index. The checked-change listener searches it to turn a
     * button id into a tab, and bindViews uses tabType to pick the button to check first.
     */
    int[] tabButtonIds = {R.id.rad_shouqi, R.id.rad_ranking, R.id.rad_liaojie};
    private TabIndicatorView tabIndicator;

    /**
     * Intent extra key whose value becomes the id parameter of the luck and ranking requests.
     */
    public static String detailIdExtra = "DetailId";
    private String detailId;
    private String shareTitle;
    private String shareContent;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
                     @Nullable Bundle savedInstanceState) {
        rootView = null;
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_candy_activity, null);
        }

        // Read from the hosting activity's intent, not from fragment arguments. A missing extra
        // leaves detailId null, and that null is passed to addParam as it is.
        detailId = getActivity().getIntent().getStringExtra(detailIdExtra);

        setupTitleBar();
        bindViews(rootView);

        // bindViews must run before these calls, because every loader callback calls
        // listAdapter.notifyDataSetChanged and the luck loader writes myShouqiText, and bindViews
        // sets both. The four requests are not ordered among themselves, so their results may
        // arrive in any order.
        fetchRegisterUrl();
        loadLuckList();
        loadRankList();
        loadKnowledgeList();
        return rootView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_show_ruler:
                CandyActivityRulerFragment fragment = new CandyActivityRulerFragment();
                FragmentNavigator.startFragment(this, fragment, 0, false);
                break;
            case R.id.img_build_my_haibao:
                // The poster share needs the saved share image. Until the background save in
                // requestShareInfo has stored a path, the tap is ignored with no feedback.
                if (qrCodePath != null) {
                    SharePopupWindow sharePopup = new SharePopupWindow(this.getActivity(), qrCodePath,
                            shareUrl, "3", new PopupCallbacks.ShareCallbackListener() {
                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onCancel() {

                        }
                    });
                    sharePopup.show(rootView);
                }
                break;
            case R.id.tv_fuzhi: {
                // shareUrl is filled only after requestShareInfo succeeds. Tapping copy before
                // then, or after the server sent an empty url, does nothing.
                if (shareUrl == null || shareUrl.length() <= 0) {
                    break;
                }
                ClipboardManager cmb = (ClipboardManager) getContext().getSystemService(Context
                        .CLIPBOARD_SERVICE);
                cmb.setText(shareUrl);
                ToastUtil.show(getContext(), "已复制到剪切板");
                break;
            }
        }
    }


    /**
     * 获取邀请码
     */
    private void fetchRegisterUrl() {
        String url = String.format("%s/Mining/get_register_url", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public boolean isValid() {
                // Each callback in this class answers isValid with isActive(), which lets the
                // request layer know whether the fragment is still active when the response
                // arrives.
                return CandyActivityFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String errmsg, JSONObject result, boolean success) {
                if (success) {
                    // The register URL is kept only to be forwarded to add_friend. The share-info
                    // request starts only after this one succeeds, so a failure here also leaves
                    // shareUrl and qrCodePath unset.
                    registerUrl = JsonUtil.getString(result, "url");
                    requestShareInfo();
                } else {
                    ToastUtil.show(getActivity(), HttpRequest2.getErrorMessage(result, errmsg, "未知错误"));
                }
            }
        });
    }

    /**
     * 获取分享信息
     */
    private void requestShareInfo() {
        String url = String.format("%s/mining/add_friend", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        request.addParam("url", registerUrl);
        request.addParam("type", "2");
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public boolean isValid() {
                return CandyActivityFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String errmsg, JSONObject result, boolean success) {
                if (success) {
                    shareUrl = JsonUtil.getString(result, "url");
                    shareTitle = JsonUtil.getString(result, "title");
                    shareContent = JsonUtil.getString(result, "content");
                    String shareImageUrl = JsonUtil.getString(result, "image");
                    final View v = LayoutInflater.from(getActivity()).inflate(R.layout.share_news_popwnd,
                            null, false);
                    ImageView topImageView = (ImageView) v.findViewById(R.id.iv_two_code);
                    // The QR code encodes shareUrl with a size argument of 500 and the launcher
                    // icon as its logo. It goes into the share layout's image view before that
                    // layout is measured.
                    Bitmap qrCode = QrCodeUtils.createQrCodeWithLogoOfSize(shareUrl, 500,
                            BitmapFactory.decodeResource(getResources(), R.drawable.ic_launcher));
                    topImageView.setImageBitmap(qrCode);

                    DisplayMetrics dm = new DisplayMetrics();
                    getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

                    // The inflated share layout is never attached to a window. It is handed to
                    // layoutView with the screen's pixel width and height before sharePic is drawn
                    // to an image.
                    PopupUtil.layoutView(v, dm.widthPixels, dm.heightPixels);
                    LinearLayout sharePic = (LinearLayout) v.findViewById(R.id.ll_sharePic);
                    // 在后台线程中把分享图保存为图片
                    new Thread() {
                        @Override
                        public void run() {
                            // Runs off the UI thread. The share buttons can use the path only once
                            // this assignment happens, and a null return keeps them inert.
                            qrCodePath = PopupUtil.saveViewToImage(sharePic, "wkb");
                        }
                    }.start();
                } else {
                    ToastUtil.show(getActivity(), HttpRequest2.getErrorMessage(result, errmsg, "未知错误"));
                }
            }
        });
    }

    /**
     * 领取手气
     */
    private void loadLuckList() {
        // Cleared before the request is sent, so the luck tab is empty until the response arrives.
        luckItems.clear();
        String url = String.format("%s/mining/receive_luck", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        request.addParam("id", detailId);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public boolean isValid() {
                return CandyActivityFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String errmsg, JSONObject result, boolean success) {
                if (success) {
                    try {
                        // Unlike the other two loaders, this one reads the luck endpoint's items
                        // value as a single JSONObject, so the list ends up with at most one
                        // entry. A missing items key throws JSONException, which is only printed
                        // and leaves the list empty.
                        JSONObject object = (JSONObject) result.get("items");
                        if (object != null && object.length() > 0) {
                            LuckItem luckItem = new LuckItem();

                            luckItem.title = JsonUtil.getString(object, "title");
                            luckItem.count = JsonUtil.getString(object, "count");
                            luckItem.condition = JsonUtil.getString(object, "condition");
                            luckItem.luck = JsonUtil.getString(object, "luck");
                            luckItems.add(luckItem);
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    ToastUtil.show(getActivity(), HttpRequest2.getErrorMessage(result, errmsg, "未知错误"));
                }
                // Runs on both success and failure so the list shows the cleared or refilled data.
                // It refreshes whichever adapter selectTab installed last.
                listAdapter.notifyDataSetChanged();
                if (luckItems.size() > 0) {
                    // The header shows the single item's luck value followed by the unit suffix;
                    // for example, luck "12" becomes "12点".
                    myShouqiText.setText(luckItems.get(0).luck + "点");
                }
            }
        });
    }

    /**
     * 获取排行榜
     */
    private void loadRankList() {
        // Cleared up front like the other lists, so a failed request leaves the ranking tab empty
        // instead of showing stale rows.
        rankItems.clear();
        String url = String.format("%s/mining/luck_rank", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        request.addParam("id", detailId);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public boolean isValid() {
                return CandyActivityFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String errmsg, JSONObject result, boolean success) {
                if (success) {
                    try {
                        // Each array element becomes one RankItem, kept in server order, and the
                        // adapter uses that order as the rank. A malformed element ends the loop
                        // through the catch, and the entries parsed before it remain.
                        JSONArray array = (JSONArray) result.get("items");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                RankItem rankItem = new RankItem();
                                // uuid is stored but never displayed; the row shows only userId
                                // and luck.
                                rankItem.uuid = JsonUtil.getString(object, "uuid");
                                rankItem.luck = JsonUtil.getString(object, "luck");
                                rankItem.userId = JsonUtil.getString(object, "userid");
                                rankItems.add(rankItem);
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    ToastUtil.show(getActivity(), HttpRequest2.getErrorMessage(result, errmsg, "未知错误"));
                }
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * 获取了解手气的相关知识
     */
    private void loadKnowledgeList() {
        knowledgeItems.clear();
        String url = String.format("%s/mining/understand_luck", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public boolean isValid() {
                return CandyActivityFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String errmsg, JSONObject result, boolean success) {
                if (success) {
                    try {
                        // Parsed the same way as the ranking: one KnowledgeItem per array element,
                        // holding its title and content.
                        JSONArray array = (JSONArray) result.get("items");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                JSONObject object = array.getJSONObject(i);
                                KnowledgeItem knowledgeItem = new KnowledgeItem();
                                knowledgeItem.title = JsonUtil.getString(object, "title");
                                knowledgeItem.content = JsonUtil.getString(object, "content");
                                knowledgeItems.add(knowledgeItem);
                            }

                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else {
                    ToastUtil.show(getActivity(), HttpRequest2.getErrorMessage(result, errmsg, "未知错误"));
                }
                listAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Sets an empty title with a back button and no menu. onReload calls it again whenever
     * a title refresh is requested.
     */
    private void setupTitleBar() {
        TitleBar title = new TitleBar(getActivity());
        title.setTitle("");
        title.showBackButton();
        title.setRightVisible(false);
    }

    @Override
    public void onReload(int type) {
        setupTitleBar();
    }

    private void bindViews(View v) {
        // Wires the three click targets to onClick, checks the starting tab's button, attaches the
        // tab listener and installs the first adapter.
        TextView copyButton = (TextView) v.findViewById(R.id.tv_fuzhi);
        copyButton.setOnClickListener(this);

        myShouqiText = (TextView) v.findViewById(R.id.tv_my_shouqi);

        ImageView myHaibaoButton = (ImageView) v.findViewById(R.id.img_build_my_haibao);
        myHaibaoButton.setOnClickListener(this);
        TextView rulerButton = (TextView) v.findViewById(R.id.tv_show_ruler);
        rulerButton.setOnClickListener(this);

        RadioGroup group = (RadioGroup) v.findViewById(R.id.rad_group);
        // Only the shown tab's button is checked. This runs before the change listener is attached,
        // so it does not call selectTab. The tab shown is whatever selectTab(tabType) sets below.
        RadioButton shownTabButton = group.findViewById(tabButtonIds[tabType]);
        shownTabButton.setChecked(true);

        // updateTabStyle needs these three references, and selectTab calls it at the end of this
        // method, so they must be assigned before that call.
        shouqiButton = (RadioButton) v.findViewById(R.id.rad_shouqi);
        rankingButton = (RadioButton) v.findViewById(R.id.rad_ranking);
        liaojieButton = (RadioButton) v.findViewById(R.id.rad_liaojie);

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int id) {
                // Maps the newly checked button id back to its tab index by linear search. An id
                // that is not in tabButtonIds selects nothing.
                for (int i = 0; i < tabButtonIds.length; ++i) {
                    if (tabButtonIds[i] == id) {
                        selectTab(i);
                        break;
                    }
                }
            }
        });

        listView = (ListViewVScrollView) v.findViewById(R.id.listv_candy_activity);
        listView.setFocusable(false);
        // Installs the first adapter and styles the starting tab. The data lists may still be
        // empty here and fill in as the requests return.
        selectTab(tabType);
    }

    /**
     * Records the tab, restyles the buttons, and sets a freshly built adapter, so the list starts
     * over with the new tab's row layout and counts.
     */
    private void selectTab(int tab) {
        tabType = tab;
        updateTabStyle(tab);
        // 用列表显示
        listAdapter = new CandyListAdapter();
        listView.setAdapter(listAdapter);
    }

    private RadioButton shouqiButton;
    private RadioButton rankingButton;
    private RadioButton liaojieButton;

    /**
     * Gives the selected tab's button the highlighted drawable and the other two a zero-alpha
     * colour. A tab outside 0 to 2 changes nothing.
     */
    private void updateTabStyle(int tab) {
        if (tab == 0) {
            shouqiButton.setBackgroundResource(R.drawable.btn_wk_shape_candy_activity);
            rankingButton.setBackgroundColor(Color.parseColor("#00000000"));
            liaojieButton.setBackgroundColor(Color.parseColor("#00000000"));
        } else if (tab == 1) {
            shouqiButton.setBackgroundColor(Color.parseColor("#00000000"));
            rankingButton.setBackgroundResource(R.drawable.btn_wk_shape_candy_activity);
            liaojieButton.setBackgroundColor(Color.parseColor("#00000000"));
        } else if (tab == 2) {
            shouqiButton.setBackgroundColor(Color.parseColor("#00000000"));
            rankingButton.setBackgroundColor(Color.parseColor("#00000000"));
            liaojieButton.setBackgroundResource(R.drawable.btn_wk_shape_candy_activity);
        }
    }

    /**
     * 显示列表
     */
    class CandyListAdapter extends BaseAdapter {

        /**
         * Row count comes from whichever list tabType names, so refilling a hidden tab's list
         * changes nothing visible. For tab 0 the count is 0 or 1, because the luck loader adds at
         * most one item.
         */
        @Override
        public int getCount() {
            int size = 0;
            if (tabType == 0) {
                size = luckItems.size();
            } else if (tabType == 1) {
                size = rankItems.size();
            } else if (tabType == 2) {
                size = knowledgeItems.size();
            }
            return size;
        }

        @Override
        public Object getItem(int position) {
            // Item and id are not used by this list; getView binds rows straight from the lists.
            return null;
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Each tab inflates its own row layout and fills only its own ItemHolder fields. A
            // recycled convertView is cast to ItemHolder and used as a row of the current tab.
            if (tabType == 0) {
                ItemHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout
                            .item_candy_get_shouqi_list, null);
                    holder = new ItemHolder();
                    holder.inviteButton = (ImageView) convertView.findViewById(R.id
                            .img_goto_invite);
                    holder.titleText = (TextView) convertView.findViewById(R.id
                            .tv_show_title_shouqi);
                    holder.countText = (TextView) convertView.findViewById(R.id
                            .tv_show_count_shouqi);
                    holder.conditionText = (TextView) convertView.findViewById(R.id
                            .tv_show_condition_shouqi);

                    convertView.setTag(holder);
                } else {
                    holder = (ItemHolder) convertView.getTag();
                }
                // Guards the empty case; when the list has rows, position comes from getCount and
                // indexes within it.
                if (luckItems.size() > 0) {
                    LuckItem luckItem = luckItems.get(position);
                    holder.titleText.setText(luckItem.title);
                    holder.countText.setText("已邀请" + luckItem.count + "人");
                    holder.conditionText.setText(luckItem.condition);
                    // A new listener is attached on every bind. Like the poster button, it opens
                    // the share popup only once qrCodePath is set.
                    holder.inviteButton.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (qrCodePath != null) {
                                SharePopupWindow sharePopup = new SharePopupWindow(getActivity(),
                                        qrCodePath, shareUrl, "3", new PopupCallbacks.ShareCallbackListener() {
                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onCancel() {

                                    }
                                });
                                sharePopup.show(rootView);
                            }
                        }
                    });

                }

            } else if (tabType == 1) {
                ItemHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout
                            .item_candy_ranking_list, null);
                    holder = new ItemHolder();
                    holder.positionText = (TextView) convertView.findViewById(R.id.tv_show_postion);
                    holder.phoneText = (TextView) convertView.findViewById(R.id.tv_show_phone);
                    holder.numText = (TextView) convertView.findViewById(R.id.tv_show_num);
                    convertView.setTag(holder);
                } else {
                    holder = (ItemHolder) convertView.getTag();
                }
                if (rankItems.size() > 0) {
                    RankItem rankItem = rankItems.get(position);
                    // The rank label is one-based from the row position, so position 0 shows "1、".
                    // The ranking order is therefore exactly the server's array order.
                    holder.positionText.setText((position + 1) + "、");
                    holder.phoneText.setText(rankItem.userId);
                    holder.numText.setText(rankItem.luck);
                }

            } else if (tabType == 2) {
                ItemHolder holder;
                if (convertView == null) {
                    convertView = LayoutInflater.from(getActivity()).inflate(R.layout
                            .item_candy_know_shouqi_list, null);
                    holder = new ItemHolder();
                    holder.knowTitleText = (TextView) convertView.findViewById(R.id
                            .tv_show_know_title);
                    holder.knowContentText = (TextView) convertView.findViewById(R.id
                            .tv_show_know_content);
                    convertView.setTag(holder);
                } else {
                    holder = (ItemHolder) convertView.getTag();
                }
                if (knowledgeItems.size() > 0) {
                    KnowledgeItem knowledgeItem = knowledgeItems.get(position);
                    holder.knowTitleText.setText(knowledgeItem.title);
                    holder.knowContentText.setText(knowledgeItem.content);
                }
            } else {
                // getCount returns 0 for any other tab value, so the list has no rows to request
                // here.
                convertView = null;
            }
            return convertView;
        }
    }

    /**
     * One holder type serves all three row layouts. Only the fields for the layout that created
     * the row are set; the rest stay null.
     */
    public class ItemHolder {
        public ImageView inviteButton;
        public TextView countText;
        public TextView conditionText;
        public TextView titleText;
        public TextView positionText;
        public TextView phoneText;
        public TextView numText;
        public TextView knowTitleText;
        public TextView knowContentText;
    }

    /**
     * Luck task parsed from the luck endpoint. Every value, count and luck included, is kept as
     * the server's string and shown as text.
     */
    public class LuckItem {
        public String title;
        public String count;
        public String condition;
        public String luck;

    }

    /**
     * One ranking entry; userId is displayed, while uuid is kept but not shown.
     */
    public class RankItem {
        public String uuid;
        public String luck;
        public String userId;

    }

    public class KnowledgeItem {
        public String title;
        public String content;

    }


}
