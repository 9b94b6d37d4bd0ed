/*
 * Shows the detail page for the coin whose id arrives in the launching Intent. The page has a
 * pager of three chart pages driven by radio tabs, and three lists (brief, news, comments) whose
 * adapters all read this fragment's shared data lists. createView reads the extras, builds the
 * title bar and views, then fires three independent requests. Each callback fills its shared list
 * and calls showLoaded, which redraws all three lists, so data appears in whatever order the
 * responses arrive. Posting a comment, or calling refresh, reloads the comment list.
 */
package com.telralor.game.ui.user.market;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.wakuang.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 币市场 详情Fragment
 */
public class MarketDetailFragment extends FragmentRoot implements View.OnClickListener {

    /**
     * The coin id is read from the launching Intent under this key once in createView; it becomes
     * the title, a chart page parameter and a parameter of every request here.
     */
    public static String EXTRA_BID = "MarketDetailFragment_Key";
    public static String EXTRA_TYPE = "MarketDetailFragment_Type_Key";
    /**
     * These indexes must match both the child order of the radio group and the page order in
     * klineFragments, because selectKlineTab and updateTabColors use one index for both.
     */
    private static final int TAB_DAY = 0, TAB_WEEK = 1, TAB_MONTH = 2;

    private View rootView;
    private ViewPager klinePager;
    private LinearLayout bottomBar;
    private RecyclerView recyclerView;
    /**
     * Passed by reference to every adapter built in showList; the loads append to it in place, so
     * the adapters see new items once notified.
     */
    private ArrayList<CoinInfo> coinInfos = new ArrayList<>();

    private String bid;
    private RadioGroup klineRadioGroup;

    // 评论
    private ArrayList<MarketComment> comments = new ArrayList<>();
    /**
     * Appended by loadNewsList and never cleared here; the news click listener indexes into it by
     * adapter position.
     */
    private ArrayList<NewsItem> newsList = new ArrayList<>();
    /**
     * Only the comments adapter is kept; the brief and news adapters are reached through their
     * lists.
     */
    private MarketDetailAdapter mMarketDetailAdapter;
    private ArrayList<FragmentRoot> klineFragments;
    private RadioButton dayRadio, weekRadio, monthRadio;
    private TextView subtitleText, countText,headerText;
    private EditText commentInput;
    /**
     * Each comment load asks for this many comments from offset 0 and replaces the whole list, so
     * more than 20 are never shown.
     */
    private int commentLimit = 20; // 评论条数
    private String type;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching; every findViewById below goes through rootView.
        rootView = inflater.inflate(R.layout.fragment_market_detail, container, false);

        // Extras are read before initTitleBar and initUi, which use bid for the title and for each
        // chart page.
        bid = getActivity().getIntent().getStringExtra(EXTRA_BID);
        type = getActivity().getIntent().getStringExtra(EXTRA_TYPE);

        // initUi must run before the loads, since each callback calls showLoaded, which needs the
        // adapters already set on the three lists.
        initTitleBar();
        initUi();
        loadCoinMarketInfo();
        loadNewsList();
        loadComments(commentLimit);


        return rootView;
    }

    /**
     * Requests this coin's articles from offset 0, sorted by createdate, and appends one NewsItem
     * per returned item; unlike the other loads, it shows no loading indicator.
     */
    private void loadNewsList() {
        String service_url = String.format("%s/currencyMarket/News/get_article_by_bid", HttpRequest2.baseUrl);
        HttpRequest2 httpRequest = new HttpRequest2(service_url, 0);
        httpRequest.addParam("bid", bid);
        httpRequest.addParam("start", "0");
        httpRequest.addParam("sort", "createdate");
        httpRequest.execute(new HttpRequest2.ApiCallback() {
            @Override
            public boolean isValid() {
                return MarketDetailFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject res, boolean isSuccess) {
                if (isSuccess) {
                    try {
                        // A missing "items" key throws JSONException, caught below; any items
                        // parsed before an exception stay in newsList.
                        JSONArray array = (JSONArray) res.get("items");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                NewsItem news = new NewsItem();
                                JSONObject obj = array.getJSONObject(i);
                                news.articleId = JsonUtil.getString(obj, "article_id");
                                news.title = JsonUtil.getString(obj, "title");
                                news.source = JsonUtil.getString(obj, "source");
                                news.hdate = JsonUtil.getString(obj, "hdate");
                                news.reading = JsonUtil.getString(obj, "reading");
                                news.bannerJson = JsonUtil.getString(obj, "bannerJson");
                                news.image = JsonUtil.getString(obj, "image");
                                newsList.add(news);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs on success and failure alike, so the lists are redrawn either way.
                showLoaded();

            }
        });
    }

    /**
     * Shows the indicator, then requests limit comments from offset 0 for this coin; with
     * commentLimit 20 the parameters are limit "20" and start "0".
     */
    private void loadComments(int limit) {
        showLoading(true, false);

        String service_url = String.format("%s/currencyMarket/comment/get_comment", HttpRequest2.baseUrl);
        HttpRequest2 httpRequest = new HttpRequest2(service_url, 0);
        httpRequest.addParam("limit", limit + "");
        httpRequest.addParam("start", 0 + "");
        httpRequest.addParam("relevance_id", bid);
        httpRequest.execute(new HttpRequest2.ApiCallback() {
            @Override
            public boolean isValid() {
                return MarketDetailFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject res, boolean isSuccess) {
                // Cleared before the success check, so a failed reload leaves the comment list
                // empty rather than showing the old comments.
                comments.clear();
                if (isSuccess) {
                    try {
                        JSONArray array = (JSONArray) res.get("items");
                        if (array != null && array.length() > 0) {
                            for (int i = 0; i < array.length(); i++) {
                                MarketComment comment = new MarketComment();
                                JSONObject obj = array.getJSONObject(i);
                                comment.content = JsonUtil.getString(obj, "comment");
                                comment.type = JsonUtil.getString(obj, "type");
                                comment.title = JsonUtil.getString(obj, "title");
                                comment.relevanceId = JsonUtil.getString(obj, "relevance_id");
                                comment.phone = JsonUtil.getString(obj, "phone");
                                comment.likeCount = JsonUtil.getInt(obj, "likeno");
                                comment.hotNo = JsonUtil.getString(obj, "hotno");
                                comment.createDate = JsonUtil.getString(obj, "createdate");
                                comment.hdate = JsonUtil.getString(obj, "hdate");
                                comment.isHot = JsonUtil.getString(obj, "is_hot");
                                comment.bid = JsonUtil.getString(obj, "bid");
                                comment.pjNo = JsonUtil.getString(obj, "pjno");
                                comment.avatarUrl = JsonUtil.getString(obj, "avatarUrl");
                                // opt gives null for an absent key, and
                                // JSONObject.NULL.equals(null) is false, so an absent "replys"
                                // still enters the block and yields an empty replies list; only an
                                // explicit JSON null skips it and leaves replies unset.
                                Object replyArray = obj.opt("replys");
                                if (!JSONObject.NULL.equals(replyArray)) {
                                    comment.replies = new ArrayList<>();
                                    MarketComment.CommentReply reply;
                                    JSONArray replyJSONArray = (JSONArray) replyArray;
                                    if (replyJSONArray != null && replyJSONArray.length() > 0) {
                                        for (int j=0; j < replyJSONArray.length(); j++) {
                                            JSONObject replyObj = (JSONObject) replyJSONArray.get(j);
                                            reply = new MarketComment.CommentReply();
                                            reply.content = JsonUtil.getString(replyObj, "content");
                                            reply.receiveName = JsonUtil.getString(replyObj, "receive_name");
                                            reply.pjNo = JsonUtil.getString(replyObj, "pjno");
                                            reply.type = JsonUtil.getString(replyObj, "type");
                                            reply.avatarUrl = JsonUtil.getString(replyObj, "avatarUrl");
                                            reply.id = JsonUtil.getString(replyObj, "id");
                                            comment.replies.add(reply);
                                        }
                                    }
                                }
                                comments.add(comment);

                            }

                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Hides the indicator shown at the start of this call, then redraws the lists.
                showLoading(false, false);
                showLoaded();
            }
        });

    }

    /**
     * The right icon toggles the coin in the optional list: each successful response swaps the
     * icon and listener to the opposite action. The page always starts in the add state.
     */
    private void initTitleBar() {
        final TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle(bid);
        titleBar.showBackButton();
        titleBar.setRightVisible(true);
        titleBar.setRightIcon(R.drawable.collect_detail_white_icon, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addOptional(titleBar);
            }
        });
    }

    /**
     * Sends bid to add_optional. On success it toasts and rebinds the right icon to
     * removeOptional; on failure it shows the server's error text, falling back to the given
     * default.
     */
    private void addOptional(final TitleBar titleBar) {
        String service_url = String.format("%s/currencyMarket/market/add_optional", HttpRequest2.baseUrl);
        HttpRequest2 httpRequest = new HttpRequest2(service_url, 1);
        httpRequest.addParam("bid", bid);
        httpRequest.execute(new HttpRequest2.ApiCallback() {
            @Override
            public boolean isValid() {
                return MarketDetailFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject res, boolean isSuccess) {
                if (isSuccess) {
                    ToastUtil.show(getActivity(), "添加成功");
                    titleBar.setRightIcon(R.drawable.collect_detail_icon_yellow, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            removeOptional(titleBar);
                        }
                    });

                } else {
                    ToastUtil.show(getActivity(), HttpRequest2.getErrorMessage(res, msg, "未知错误"));
                }
            }
        });
    }

    /**
     * Mirror of addOptional: on success the icon reverts and its click calls addOptional again, so
     * the two methods alternate.
     */
    private void removeOptional(final TitleBar titleBar) {
        String service_url = String.format("%s/currencyMarket/market/del_optional", HttpRequest2.baseUrl);
        HttpRequest2 httpRequest = new HttpRequest2(service_url, 1);
        httpRequest.addParam("bid", bid);
        httpRequest.execute(new HttpRequest2.ApiCallback() {
            @Override
            public boolean isValid() {
                return MarketDetailFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject res, boolean isSuccess) {
                if (isSuccess) {
                    ToastUtil.show(getActivity(), "已取消");
                    titleBar.setRightIcon(R.drawable.collect_detail_white_icon, new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            addOptional(titleBar);
                        }
                    });
                } else {
                    ToastUtil.show(getActivity(), HttpRequest2.getErrorMessage(res, msg, "未知错误"));
                }
            }
        });
    }

    /**
     * Shows the indicator, then requests the coin's info; the record sits under key "0" of the
     * response and is appended to coinInfos as one CoinInfo.
     */
    private void loadCoinMarketInfo() {
        showLoading(true, false);
        String service_url = String.format("%s/currencyMarket/market/get_coin_market_info", HttpRequest2.baseUrl);
        HttpRequest2 httpRequest = new HttpRequest2(service_url, 0);
        httpRequest.addParam("bid", bid);
        httpRequest.execute(new HttpRequest2.ApiCallback() {
            @Override
            public boolean isValid() {
                return MarketDetailFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject res, boolean isSuccess) {
                if (isSuccess == true) {
                    // optJSONObject returns null instead of throwing when "0" is missing or not an
                    // object, which is why no try block is needed; in that case nothing is added,
                    // but the indicator is still hidden and the lists redrawn.
                    JSONObject obj = res.optJSONObject("0");
                    if (obj != null) {
                        CoinInfo coinInfo = new CoinInfo();
                        coinInfo.bid = JsonUtil.getString(obj, "bid");
                        coinInfo.name = JsonUtil.getString(obj, "name");
                        coinInfo.completeName = JsonUtil.getString(obj, "complete_name");
                        coinInfo.intro = JsonUtil.getString(obj, "intro");
                        coinInfo.officialWebsite = JsonUtil.getString(obj, "official_website");
                        coinInfo.image = JsonUtil.getString(obj, "image");
                        coinInfos.add(coinInfo);
                    }

                }
                showLoading(false, false);
                showLoaded();
            }
        });
    }

    /**
     * Plain holder filled by loadCoinMarketInfo; being a non-static inner class, each instance
     * holds a reference to this fragment.
     */
    public class CoinInfo {
        public String bid;
        public String name; // 币名称
        public String completeName; // 币全称
        public String intro; // 币介绍
        public String officialWebsite;
        public String image; // 币图片url
    }

    public class NewsItem {
        public String articleId; // 文章id
        public String title; // 文章标题
        public String source; // 文章来源
        public String hdate;
        public String reading; // 阅读量
        public String bannerJson; // 轮播图
        public String image; // 单张显示的图片
        public String extra = "";
    }


    /**
     * findRadioViews runs first because bindPageListeners and selectKlineTab use the radio group
     * and buttons. initKlinePager must precede both, since they use klinePager and klineFragments.
     * The lists are set up last.
     */
    private void initUi() {
        findRadioViews();
        initKlinePager();
        initPlaceholder();
        bindPageListeners();
        selectKlineTab(TAB_DAY);
        initLists();
    }

    /**
     * The coin's brief, its news and its comments, each a list of the detail adapter.
     */
    private void initLists() {
        showList(R.id.rv_brief, MarketDetailAdapter.TYPE_BRIEF);
        // showList returns the adapter so the listener can be attached inline; the position is
        // used directly as a newsList index, so news rows must appear in newsList order.
        showList(R.id.rv_news, MarketDetailAdapter.TYPE_NEWS).setNewsClickListener(new MarketDetailAdapter.OnNewsClickListener() {
            @Override
            public void onNewsClick(int position) {
                Intent intent = CommonFragmentActivity.createIntent(getActivity(), MarketNewsDetailFragment.class.getName());
                intent.putExtra(MarketNewsDetailFragment.EXTRA_ID, newsList.get(position).articleId);
                startActivity(intent);
            }
        });
        mMarketDetailAdapter = showList(R.id.rv_comments, MarketDetailAdapter.TYPE_COIN);
        rootView.findViewById(R.id.send_msg_btn).setOnClickListener(this);
    }

    /**
     * All three adapters get the same shared lists and bid and differ only in type, which decides
     * what each one shows.
     */
    private MarketDetailAdapter showList(int listId, int type) {
        RecyclerView list = rootView.findViewById(listId);
        // The rows are inflated without a parent; they take the list's width.
        list.setLayoutManager(new LinearLayoutManager(getActivity()) {
            @Override
            public RecyclerView.LayoutParams generateDefaultLayoutParams() {
                return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            }
        });
        MarketDetailAdapter adapter = new MarketDetailAdapter(this, rootView, getActivity(), type, comments, coinInfos,
                newsList, bid);
        list.setAdapter(adapter);
        return adapter;
    }

    /**
     * The lists show what the loads have brought so far.
     */
    private void showLoaded() {
        // Redraws all three lists no matter which load finished; for example, when the news
        // response arrives, the brief and comments lists are redrawn too.
        for (int id : new int[] {R.id.rv_brief, R.id.rv_news, R.id.rv_comments}) {
            ((RecyclerView) rootView.findViewById(id)).getAdapter().notifyDataSetChanged();
        }
    }

    /**
     * Keeps pager and tabs in step both ways: a swipe checks the radio button at the page's index,
     * and checking a button calls selectKlineTab with that button's child index, which moves the
     * pager.
     */
    private void bindPageListeners() {

        klinePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // Relies on the group's children being exactly the radio buttons, in page order;
                // any other child would shift the index or fail the cast.
                RadioButton rb = (RadioButton) (klineRadioGroup.getChildAt(position));
                rb.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        if (klineRadioGroup != null) {
            klineRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    View radioButton = group.findViewById(checkedId);
                    // indexOfChild gives -1 when the view is not found, for example when checkedId
                    // is -1 after the group is cleared; selectKlineTab ignores such indexes.
                    int index = group.indexOfChild(radioButton);
                    selectKlineTab(index);
                }
            });
        }

    }

    /**
     * Any index outside 0 to size minus one, such as -1 or 3, returns without change. A valid
     * index asks its page to start loading every time it is selected, then shows that page and
     * recolors the tabs.
     */
    private void selectKlineTab(int index) {
        if (index < 0 || index >= klineFragments.size()) {
            return;
        }

        ((KlinePageFragment) klineFragments.get(index)).startLoading();
        klinePager.setCurrentItem(index);
        updateTabColors(index);
    }

    /**
     * The tab at index gets one color and the other two get a second color; an index outside 0 to
     * 2 changes nothing.
     */
    private void updateTabColors(int index) {
        if (index == TAB_DAY) {
            dayRadio.setTextColor(0xff4284fe);
            weekRadio.setTextColor(0xff979797);
            monthRadio.setTextColor(0xff979797);
        } else if (index == TAB_WEEK) {
            weekRadio.setTextColor(0xff4284fe);
            dayRadio.setTextColor(0xff979797);
            monthRadio.setTextColor(0xff979797);
        } else if (index == TAB_MONTH) {
            monthRadio.setTextColor(0xff4284fe);
            dayRadio.setTextColor(0xff979797);
            weekRadio.setTextColor(0xff979797);
        }
    }

    /**
     * Builds one KlinePageFragment per value in params, in tab order: index 0 gets "1", index 1
     * gets "7", index 2 gets "30", each together with bid. The child fragment manager ties these
     * pages' lifecycle to this fragment.
     */
    private void initKlinePager() {
        klinePager = (ViewPager) (rootView.findViewById(R.id.viewpage_kline));
        klineFragments = new ArrayList<FragmentRoot>();

        final String[] params = new String[]{"1", "7", "30"};
        for (int i = 0; i < params.length; i++) {
            KlinePageFragment fragment = new KlinePageFragment();
            // Each page receives this fragment and the root view before it is added to the pager.
            fragment.setParent(this, rootView);
            fragment.setParams(bid, params[i]);
            klineFragments.add(fragment);
        }
        KlinePagerAdapter pagerAdapter = new KlinePagerAdapter(getChildFragmentManager());
        klinePager.setAdapter(pagerAdapter);
    }

    private void initPlaceholder() {
    }


    /**
     * getItem hands out the pre-built instances from klineFragments rather than creating new ones,
     * so setup done in initKlinePager is kept.
     */
    class KlinePagerAdapter extends FragmentStatePagerAdapter {
        public KlinePagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return klineFragments.get(position);
        }

        @Override
        public int getCount() {
            return klineFragments.size();
        }
    }

    /**
     * Also finds commentInput, which onClick reads when the send button is tapped.
     */
    private void findRadioViews() {
        klineRadioGroup = (RadioGroup) (rootView.findViewById(R.id.rgKLine));
        dayRadio = (RadioButton) (rootView.findViewById(R.id.rbDayK));
        weekRadio = (RadioButton) (rootView.findViewById(R.id.rbWeekK));
        monthRadio = (RadioButton) (rootView.findViewById(R.id.rbMonthK));

        commentInput = (EditText) rootView.findViewById(R.id.et_newsComment);
    }


    @Override
    public void onReload(int id) {

    }

    /**
     * Only the send button is handled. Its text is trimmed, so whitespace-only input is rejected
     * with a toast and no request is sent.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.send_msg_btn:
                String commentStr = commentInput.getText().toString().trim();
                if (TextUtils.isEmpty(commentStr)) {
                    ToastUtil.show(getActivity(), "请输入内容");
                    return;
                }
                sendComment(commentStr);
                break;

            default:
                break;

        }
    }

    /**
     * Posts the text for this coin. On success it toasts and reloads the first commentLimit
     * comments, replacing the list; the input box is left as is. On failure res is passed as null,
     * so the error text comes from msg or the default.
     */
    private void sendComment(String comment) {
        String service_url = String.format("%s/currencyMarket/comment/write_comment", HttpRequest2.baseUrl);
        HttpRequest2 httpRequest = new HttpRequest2(service_url, 1);
        httpRequest.addParam("content", comment);
        httpRequest.addParam("relevance_id", bid);
        httpRequest.execute(new HttpRequest2.ApiCallback() {
            @Override
            public boolean isValid() {
                return MarketDetailFragment.this.isActive();
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject res, boolean isSuccess) {
                if (isSuccess) {
                    ToastUtil.show(getActivity(), "您已评论");
                    loadComments(commentLimit);
                } else {
                    ToastUtil.show(getActivity(), HttpRequest2.getErrorMessage(null, msg, "评论失败"));
                }
            }
        });
    }

    /**
     * Public way to reload the comment list; it does the same reload as after a successful post.
     */
    public void refresh() {
        loadComments(commentLimit);
    }
}
