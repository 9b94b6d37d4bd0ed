/*
 * Drives a coin market screen with a tab strip, a coin-type filter, a sortable coin list with
 * swipe actions, a search box with its own results list, and an auto-playing banner. On first
 * selection the views are bound, and then three requests fetch the tabs, the banner setup and the
 * filter entries. Binding the selected tab and picking a filter both call loadMarketList, which
 * replaces coinList and rebuilds the list adapter. Sort taps, load-more and unfollowing reload the
 * list from shared state: the LocalStore keys CoinType, CoinChhoseType and CoinTitle, the
 * CoinPrefs rate values, and the fields listOrderType, listOrder and pageLimit. Views must be
 * bound before any reply arrives, because every callback writes straight into them.
 */
package com.telralor.game.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.DividerItemDecoration;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.GameApp;
import com.telralor.game.LocalStore;
import com.telralor.game.account.UserManager;
import com.telralor.game.util.ImageLoader;
import com.telralor.game.util.UrlUtils;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ui.TabIndicator.TabIndicatorView;
import com.telralor.game.chongnengbase.ui.TabIndicator.TabTextView;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.framework.BaseFragment;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.component.ConfirmDialog;
import com.telralor.game.ui.component.RoundImageView;
import com.telralor.game.ui.component.SuperAutoComplete;
import com.telralor.game.ui.user.home.SystemMessagesConversationsFragment;
import com.telralor.game.ui.user.market.MarketDetailFragment;
import com.telralor.game.ui.user.widget.CoinPrefs;
import com.telralor.game.ui.user.widget.CustomEditText;
import com.telralor.game.ui.user.widget.NumberFormatter;
import com.telralor.game.wakuang.R;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.scwang.smartrefresh.layout.api.RefreshLayout;
import com.scwang.smartrefresh.layout.listener.OnLoadMoreListener;
import com.youth.banner.Banner;
import com.youth.banner.Transformer;

import java.util.ArrayList;
import java.util.Formatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as one page under a FragmentRoot, and is itself the click listener for the sort headers,
 * the message link, the login prompt and the banner.
 */
public class MarketFragment extends BaseFragment implements View.OnClickListener, com.youth.banner.listener.OnBannerListener {
    /**
     * Inflated once by createView and reused on every later call, so view lookups always search
     * the same tree.
     */
    private View rootView;

    // 现价
    private ImageView newPriceIcon;
    // 涨幅
    private ImageView riseUpPriceIcon;
    // 成交额
    private ImageView riseUpValueIcon;
    /**
     * Shows coinList. Each accepted list reply gives it a new CoinAdapter, and its swipe menu adds
     * or removes a coin from the followed set.
     */
    private SwipeMenuRecyclerView marketRecycler;
    /**
     * Sort toggles, one per header. false means the next tap on that header asks for ASC and sets
     * the flag to true; a tap while true asks for DESC and sets it back to false.
     */
    private boolean newPriceAscending;
    private boolean riseAscending;
    private boolean valueAscending;
    /**
     * Tab strip whose entries come from tabList through tabAdapter.
     */
    private TabIndicatorView tabIndicator;
    private TabAdapter tabAdapter;
    /**
     * Set on the first onSelected so views are bound and the three startup requests are sent only
     * once; later selections only call onRefresh.
     */
    private boolean initialized = false;
    private CoinAdapter marketAdapter;
    /**
     * Hidden until a search reply succeeds, and hidden again when the search text is cleared or
     * the page is refreshed.
     */
    private RecyclerView searchRecycler;
    private TextView messageTipsView;
    private String cachedName;
    /**
     * Filled by loadMarketNavs. A tab's position in the strip is its index here, which bindTabView
     * uses to pick the type and classify name.
     */
    private ArrayList<TabItem> tabList = new ArrayList<TabItem>();
    /**
     * Starts at 1, so initTabs selects the second tab, before any tab data has arrived.
     */
    private int currentTabIndex = 1;
    /**
     * Number of rows asked for. Every list request sends it as limit, and it grows by 20 on each
     * load-more.
     */
    private int pageLimit = 20;
    /**
     * The order of the last list request, which load-more and the reload after unfollowing keep.
     */
    private String listOrderType = "volume", listOrder = "DESC";
    /**
     * Counts list requests, so only the reply to the latest one fills the list.
     */
    private int listRequests;
    /**
     * Rows the list shows. Each accepted list reply clears it before parsing, and adapters and
     * click handlers read it by position.
     */
    private ArrayList<CoinItem> coinList = new ArrayList<CoinItem>();
    /**
     * Rows the search list shows. Each search reply replaces them.
     */
    private ArrayList<SearchResultItem> searchResults = new ArrayList<SearchResultItem>();
    /**
     * Type of the selected tab, set when that tab is bound. It is sent to the detail screen from
     * coin rows.
     */
    private String currentType = "2";
    /**
     * classify_name of the selected tab, sent with every list request; it stays null until a
     * selected tab has been bound.
     */
    private String classifyName;
    private String lastQuery;
    private String emptyText = "";
    /**
     * Filter drop-down whose titles come from coinTypeTitles. filterItems and coinTypeTitles are
     * filled together, so the same index names the same entry in both.
     */
    private SuperAutoComplete coinTypeSpinner;//虚拟币类型筛选器
    private ArrayList<FilterItem> filterItems = new ArrayList<FilterItem>();//虚拟币类型筛选器
    private ArrayList<String> coinTypeTitles = new ArrayList<String>();//虚拟币类型筛选器
    public static final int TYPE_DEFAULT = 1;
    public static final int TYPE_OPTIONAL = 2;
    /**
     * Shown in place of the list when a logged-out user gets an empty list.
     */
    private LinearLayout warmPromptLayout;//未登录提示
    /**
     * Shown in place of the list when a logged-in user gets an empty list.
     */
    private LinearLayout noDataLayout;


    /**
     * Creates the view at construction, so rootView exists before onSelected binds anything in it.
     */
    public MarketFragment(FragmentRoot fragmentRoot) {
        super(fragmentRoot);
        createView();
    }


    /**
     * Inflates only when rootView is null; every later call returns the same view.
     */
    @Override
    public View createView() {
        if (rootView == null) {
            rootView = LayoutInflater.from(this.fragmentRoot.getActivity()).inflate(R.layout.fragment_market_pager, null);
        }
        return rootView;
    }

    /**
     * Ignores position. It rebuilds the title bar and hides the search results without clearing
     * them.
     */
    @Override
    public void onRefresh(int position) {
        this.setupTitleBar();
        searchRecycler.setVisibility(View.GONE);
    }

    /**
     * Setup order matters: initViews binds every view and adapter that the three request callbacks
     * later touch, so it must run before they are sent.
     */
    @Override
    public void onSelected() {
        if (!initialized) {
            initialized = true;
            this.setupTitleBar();//设置标题栏
            this.initViews();

            // Its callback calls tabAdapter.notifyDataSetChanged, so initTabs, called from
            // initViews above, must already have run.
            this.loadMarketNavs();//顶部Tab数据
            this.initBanner();//顶部广告信息
            this.loadCoinTypes();//加载虚拟币类型筛选数据
        } else {
            this.onRefresh(0);
        }
    }

    /**
     * Each call builds a new TitleBar for the activity with an empty title, no background, no left
     * icon and no right part.
     */
    private void setupTitleBar() {
        TitleBar title = new TitleBar(this.fragmentRoot.getActivity());
        title.setTitle("");
        title.hideBackground();
        title.setLeftIconVisible(false);
        title.setRightVisible(false);
    }

    /*
     * 加载虚拟币类型筛选数据
     */
    private void loadCoinTypes(){
        // Both parallel lists are cleared before the request, so the reply fills them from index 0
        // and titles and filters stay aligned.
        coinTypeTitles.clear();
        filterItems.clear();
        String url = String.format("%s/currencyMarket/market/get_market_contrast_navs", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 0);
        request.execute(new HttpRequest2.ApiCallback(){
            // Each callback in this class takes its validity from fragmentRoot.isActive().
            @Override
            public boolean isValid() {
                return fragmentRoot.isActive();
            }

            @Override
            public void onResult(Object sender, String message, JSONObject response, boolean success) {
                if (success) {

                    try
                    {
                        // A missing items key throws JSONException, which is caught below; entries
                        // parsed before a failing one are kept.
                        JSONArray arr = (JSONArray)response.get("items");
                        if (arr != null && arr.length()>0) {
                            for (int i = 0; i < arr.length(); i++) {
                                FilterItem filter  = new FilterItem();
                                JSONObject obj = arr.getJSONObject(i);
                                String title = JsonUtil.getString(obj, "title");
                                filter.title = JsonUtil.getString(obj,"title");
                                filter.pageType=JsonUtil.getString(obj,"page_type");
                                filter.bid=JsonUtil.getString(obj,"bid");
                                filter.code=JsonUtil.getString(obj,"code");
                                filter.checked=JsonUtil.getInt(obj,"checked");


                                // The title is added to both lists at the same index. The
                                // drop-down is then reset with every title so far on each pass, so
                                // with three entries it is set with one, two and then three
                                // titles.
                                coinTypeTitles.add(title);
                                filterItems.add(filter);
                                // 设置初始值
                                coinTypeSpinner.setItems(coinTypeTitles.toArray(new String[0]), null);
                                // 初始化autocomplete
                                coinTypeSpinner.initDropDown();
                                // Each entry whose checked is 1 calls setSelectedPosition in
                                // order, so with several checked entries the last call is for the
                                // last one.
                                if(filterItems.get(i).checked==1){
                                    coinTypeSpinner.setSelectedPosition(i);
                                }

                           }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    /*
     * 加载市场列表信息
     */
    private void loadMarketList(String pageType, String type, String bid, String orderType, int limit, String order, String classifyName, String contrast) {
        // Turned off only at the end of the reply that is accepted; a superseded reply returns
        // before that, and the latest reply turns it off.
        fragmentRoot.showLoading(true, false);
         // Written by TabAdapter when the selected tab is bound. It chooses the second
         // HttpRequest2 argument: "2" gives 1, and any other value, null included, gives 0.
         String chooseType  = LocalStore.get("CoinChhoseType");
        listOrderType = orderType;
        listOrder = order;
        // Pre-increment gives each call a new number. For example, two quick sort taps get 1 and
        // 2; when reply 1 arrives listRequests is already 2, so reply 1 is dropped.
        final int requestNo = ++listRequests;

        String url = String.format("%s/currencyMarket/market/get_market_list", HttpRequest2.baseUrl);
        HttpRequest2 request=null;
        if(chooseType!=null && chooseType.equals("2")){

            request = new HttpRequest2(url, 1);
        }else{
            request = new HttpRequest2(url, 0);
        }
        // Callers pass the tab type as type, the stored classify info (a filter's bid) as bid, and
        // the filter's code as contrast, which is sent as code.
        request.addParam("type", type);
        request.addParam("bid", bid);
        request.addParam("limit", "" + limit);
        // The offset is always 0 and coinList is cleared when the reply comes, so each response
        // replaces the list rather than appending to it.
        request.addParam("start", "0");
        request.addParam("orderByType", orderType);
        request.addParam("orderBy", order);
        request.addParam("classify_name", classifyName);
        request.addParam("code", contrast);
        request.addParam("page_type", pageType);

        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public boolean isValid() {
                return fragmentRoot.isActive();
            }

            @Override
            public void onResult(Object sender, String message, JSONObject response, boolean success) {
                // A reply to an earlier request is dropped; the rows shown stay in coinList until
                // the latest reply replaces them.
                if (requestNo != listRequests) {
                    return;
                }
                // Cleared before checking success, so a failed request leaves an empty list and
                // the empty-list layouts below.
                coinList.clear();
                if (success) {
                    String page_type = JsonUtil.getString(response,"page_type");
                    try {
                        // A missing items key throws JSONException and stops parsing. Rows parsed
                        // before that are kept and shown.
                        JSONArray arr = (JSONArray)response.get("items");
                        if (arr != null) {
                            if(arr.length()>0){
                                for (int i = 0; i < arr.length(); i++) {
                                    JSONObject obj = arr.getJSONObject(i);
                                    CoinItem item = new CoinItem();
                                    item.bid = JsonUtil.getString(obj, "bid");
                                    item.name = JsonUtil.getString(obj, "name");
                                    item.contrast = JsonUtil.getString(obj,"contrast");
                                    item.contrast1 = JsonUtil.getString(obj,"contrast1");
                                    item.maxPrice = JsonUtil.getString(obj,"max_price");
                                    item.minPrice = JsonUtil.getString(obj,"min_price");
                                    item.completeName = JsonUtil.getString(obj,"complete_name");
                                    item.image = JsonUtil.getString(obj,"image");
                                    // rose, roseprice and sub_price are parsed as floats for
                                    // formatting; the price and volume fields stay strings and are
                                    // shown as received.
                                    item.rose = JsonUtil.getFloat(obj,"rose");
                                    item.rosePrice = JsonUtil.getFloat(obj,"roseprice");
                                    item.ranking = JsonUtil.getInt(obj,"ranking");
                                    item.createDate = JsonUtil.getString(obj,"createdate");
                                    item.newPrice = JsonUtil.getString(obj,"new_price");
                                    item.subPrice = JsonUtil.getFloat(obj,"sub_price");
                                    item.newVolume = JsonUtil.getString(obj,"new_volume");
                                    item.newEssence = JsonUtil.getString(obj,"new_essence");
                                    item.isOptional= JsonUtil.getInt(obj,"is_optional");
                                    item.isNotification= JsonUtil.getInt(obj,"is_notification");
                                    coinList.add(item);
                                }
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                // A new adapter on each reply makes the list rebind every row from coinList.
                marketAdapter = new CoinAdapter();
                marketRecycler.setAdapter(marketAdapter);
                marketAdapter.notifyDataSetChanged();
                // Empty-list rules: a logged-out user sees the login prompt in place of the list,
                // and a logged-in user sees the no-data layout. A non-empty list always hides the
                // prompt and the no-data layout.
                if(UserManager.getInstance().isLoggedIn()==false){
                    if(coinList.size()==0){
                        marketRecycler.setVisibility(View.GONE);
                        warmPromptLayout.setVisibility(View.VISIBLE);
                        noDataLayout.setVisibility(View.GONE);
                    }else{
                        marketRecycler.setVisibility(View.VISIBLE);
                        warmPromptLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.GONE);
                    }
                }else{
                    if(coinList.size()==0){
                        marketRecycler.setVisibility(View.GONE);
                        warmPromptLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.VISIBLE);
                    }else{
                        marketRecycler.setVisibility(View.VISIBLE);
                        warmPromptLayout.setVisibility(View.GONE);
                        noDataLayout.setVisibility(View.GONE);
                    }
                }


                // Runs on success and on failure alike, after the visibility rules above.
                fragmentRoot.showLoading(false, false);
            }
        });
    }

    /*
     * 加载顶部Tab数据
     */

    private void loadMarketNavs(){
        // Fetches the tab entries once. Their count and order decide which tabList entry each tab
        // position shows.
        String url = String.format("%s/currencyMarket/market/get_market_navs", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 0);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public boolean isValid() {
                return fragmentRoot.isActive();
            }

            @Override
            public void onResult(Object sender, String message, JSONObject response, boolean success) {
                if (success) {
                    try {
                        // tabList is never cleared, so each successful call appends. onSelected runs
                        // this only once.
                        JSONArray arr = (JSONArray)response.get("items");
                        // An empty items array adds no tabs, and the adapter then reports zero
                        // tabs.
                        if (arr != null && arr.length()>0) {
                            for (int i = 0; i < arr.length(); i++) {
                                TabItem tab = new TabItem();
                                JSONObject obj = arr.getJSONObject(i);
                                tab.title = JsonUtil.getString(obj, "title");
                                tab.type= JsonUtil.getString(obj,"type");
                                tab.classifyName= JsonUtil.getString(obj,"classify_name");
                                tab.checked = JsonUtil.getInt(obj,"checked");
                                tab.bid=JsonUtil.getString(obj,"bid");
                                tabList.add(tab);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Called even when the request failed, so the strip always matches tabList.
                // Binding the selected tab is what starts the first list load.
                tabAdapter.notifyDataSetChanged();
            }
        });
    }


    /**
     * bindHeaderViews fills the fields that list replies change, such as the sort icons, the empty
     * layouts and the filter drop-down. initRefreshAndList creates marketRecycler, and the two
     * init calls for search set up the text box and its list.
     */
    private void initViews() {
        this.bindHeaderViews();
        this.initSearchBox();
        this.initTabs();
        this.initRefreshAndList();
        this.initSearchList();
    }

    private void bindHeaderViews() {
        //现价
        this.newPriceIcon = (ImageView) rootView.findViewById(R.id.iv_newPrice);
        this.riseUpPriceIcon = (ImageView) rootView.findViewById(R.id.iv_riseUPPrice);
        this.riseUpValueIcon = (ImageView) rootView.findViewById(R.id.iv_riseUPValue);
        this.noDataLayout = (LinearLayout) rootView.findViewById(R.id.ll_noData);
        this.warmPromptLayout = (LinearLayout) rootView.findViewById(R.id.ll_warmPrompt);
        // Clicks go to onClick, whose switch has a case for the sort headers and the message link.
        warmPromptLayout.setOnClickListener(this);


        TextView tvMessage = (TextView) rootView.findViewById(R.id.tv_message);
        this.messageTipsView = (TextView) rootView.findViewById(R.id.tv_message_tips);
        // Opens the system message conversations through onClick.
        tvMessage.setOnClickListener(this);
        TextView volumeChoosed = (TextView) rootView.findViewById(R.id.tv_volumeChoosed);
        TextView valueChoosed = (TextView) rootView.findViewById(R.id.tv_valueChoosed);
        TextView newPriceChoosed = (TextView) rootView.findViewById(R.id.tv_newPriceChoosed);
        TextView riseChoosed = (TextView) rootView.findViewById(R.id.tv_riseChoosed);
        // Four sort headers share onClick. The volume header only resets the icons; the other
        // three reload the list in a new order.
        volumeChoosed.setOnClickListener(this);
        valueChoosed.setOnClickListener(this);
        newPriceChoosed.setOnClickListener(this);
        riseChoosed.setOnClickListener(this);

        // 集成autocomplete
        coinTypeSpinner = (SuperAutoComplete) this.rootView.findViewById(R.id.sWCoinType);
        String coinTitle= LocalStore.get("CoinTitle");
        coinTypeSpinner.initDropDown();
        // Made non-focusable and set to show its whole list.
        coinTypeSpinner.setFocusable(false);
        coinTypeSpinner.setShowAllListAlways(true);

        // pos indexes filterItems, which is valid because the titles given to the drop-down were
        // added at the same indices.
        coinTypeSpinner.setOnItemSelectedListener(new AdapterView. OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int pos, long id) {
                // Guards against a selection made before any filter entries have been parsed.
                if(filterItems!=null && filterItems.size()>0){
                    FilterItem item = filterItems.get(pos);
                    coinTypeSpinner.setSelectedPosition(pos);

                    String code=item.code;
                    String pageType=item.pageType;
                    String bid=item.bid;
                    String title=item.title;

                    //设置币圈币币筛选条件
                    CoinPrefs.setCoinRateInfo(code);
                    // These stored values are what sort taps, load-more, the reload after
                    // unfollowing and the row contrast check read back later.
                    CoinPrefs.setCoinRateClassfyInfo(bid);
                    LocalStore.put("CoinType",pageType);
                    LocalStore.put("CoinTitle",title);
                     String chooseType  = LocalStore.get("CoinChhoseType");
                    // A filter change always asks for volume order DESC; loadMarketList records
                    // that as the order for later reloads.
                    loadMarketList(pageType, chooseType, bid, "volume", pageLimit, "DESC", classifyName, code);


                }

            }
            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }


        });
    }

    /**
     * The adapter reads searchResults directly, and searchCoins tells it when that list changes.
     */
    private void initSearchList() {
        searchRecycler = (RecyclerView) rootView.findViewById(R.id.rvSearch);
        LinearLayoutManager manager = new LinearLayoutManager(this.fragmentRoot.getActivity(), LinearLayoutManager.VERTICAL, false);
        searchRecycler.setLayoutManager(manager);
        SearchAdapter searchAdapter = new SearchAdapter();
        searchRecycler.setAdapter(searchAdapter);
        searchRecycler.addItemDecoration(new DividerItemDecoration(this.fragmentRoot.getActivity(), LinearLayoutManager.VERTICAL));
    }

    /**
     * Searching runs only from the keyboard action; text changes alone do not send a search
     * request.
     */
    private void initSearchBox() {
        final CustomEditText searchEdit = (CustomEditText) rootView.findViewById(R.id.et_search_home);
        searchEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                handler.sendEmptyMessageDelayed(1, 1000);
            }

            @Override
            public void afterTextChanged(Editable s) {
                String query = searchEdit.getText().toString().trim();
                // Clearing the text hides the results list but keeps its rows until the next
                // search reply.
                if (s.length() == 0) {
                    searchRecycler.setVisibility(View.GONE);
                }
            }


        });
        // Reads the trimmed text at the moment of the action, so leading and trailing spaces never
        // reach the request.
        searchEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // The keyboard's search action, or an unspecified action that comes with a key
                // event, is handled. A blank query is consumed without searching, so the keyboard's
                // default action does not run.
                if ((actionId == EditorInfo.IME_ACTION_UNSPECIFIED && event != null)
                        || actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String query = searchEdit.getText().toString().trim();
                    if (!TextUtils.isEmpty(query)) {
                        searchCoins(query);// 搜索操作
                    }
                    return true;
                }
                return false;
            }
        });
    }

    /*
     * 搜索列表信息
     * @param query
     */
    private void searchCoins(String query){
        // Sends the query as match and fills searchResults from the reply's items.
        String url = String.format("%s/currencyMarket/market/seo_coin_reglist", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 0);
        request.addParam("match", query);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public boolean isValid() {
                return fragmentRoot.isActive();
            }

            @Override
            public void onResult(Object sender, String message, JSONObject response, boolean success) {
                // Earlier results are dropped when the reply comes, and the adapter is told below,
                // so a failed search leaves the list empty as well as hidden.
                searchResults.clear();
                // A missing items key is caught below, and the list is still shown with whatever
                // was parsed.
                if (success) {
                    try {
                        JSONArray items = (JSONArray) response.get("items");
                        if (items != null && items.length() > 0) {
                            for (int i = 0; i < items.length(); i++) {
                                SearchResultItem searchResult = new SearchResultItem();
                                JSONObject item = items.getJSONObject(i);
                                searchResult.completeName = JsonUtil.getString(item, "complete_name");
                                searchResult.name = JsonUtil.getString(item, "name");
                                searchResult.bid = JsonUtil.getString(item, "bid");
                                searchResults.add(searchResult);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Shown on every success, even when no items came back, in which case the
                    // visible list is empty.
                    searchRecycler.setVisibility(View.VISIBLE);
                } else {
                    // Shows the reply's error text, with 未知错误 as the fallback argument to
                    // getErrorMessage.
                    ToastUtil.show(fragmentRoot.getActivity(), HttpRequest2.getErrorMessage(response, message, "未知错误"));
                    searchRecycler.setVisibility(View.GONE);
                }
                searchRecycler.getAdapter().notifyDataSetChanged();
            }
        });

    }

    /**
     * Pull-down refresh and automatic load-more are off, so new data comes only from a manual
     * load-more, a sort tap, a filter or tab change, or an unfollow.
     */
    private void initRefreshAndList() {
        //获取刷新的
        RefreshLayout refreshLayout = rootView.findViewById(R.id.refreshLayout);

        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableAutoLoadMore(false);
        refreshLayout.setOnLoadMoreListener(new OnLoadMoreListener() {
            @Override
            public void onLoadMore(RefreshLayout layout) {
               // Reads the stored filter state: CoinType is the filter's page type, classifyInfo
               // its bid, contrast its code, and chooseType the tab type.
               String coinType= LocalStore.get("CoinType");
               String classifyInfo=CoinPrefs.getCoinRateClassfyInfo();
               String contrast  = CoinPrefs.getCoinRateInfo();
               String chooseType  = LocalStore.get("CoinChhoseType");

                // Load-more re-requests the whole list with a larger limit instead of asking for
                // the next page, because the request always starts at 0. pageLimit goes 20, 40, 60
                // and is never reset, so later sort taps and tab loads also use the grown limit. The
                // list keeps its order.
                pageLimit += 20;

                loadMarketList(coinType, chooseType ,classifyInfo, listOrderType, pageLimit, listOrder, classifyName,contrast);
                // Ends the load-more indicator after 2000 ms, whenever the reply arrives.
                layout.finishLoadMore(2000);
            }
        });


        marketRecycler = (SwipeMenuRecyclerView) rootView.findViewById(R.id.recyclerViewMarket);
        // The list reports that it cannot scroll vertically, so it does not scroll by itself.
        LinearLayoutManager manager = new LinearLayoutManager(this.fragmentRoot.getActivity(), LinearLayoutManager.VERTICAL, false) {
            @Override
            public boolean canScrollVertically() {
                return false;
            }
        };

        marketRecycler.setLayoutManager(manager);
        marketRecycler.addItemDecoration(new DividerItemDecoration(this.fragmentRoot.getActivity(), LinearLayoutManager.VERTICAL));
        marketRecycler.setSwipeMenuCreator(swipeMenuCreator);
        // Menu positions follow the order in swipeMenuCreator: 0 is 添加关注 and any other is 取消关注.
        // The adapter position indexes coinList.
        marketRecycler.setSwipeMenuItemClickListener(new SwipeMenuItemClickListener() {
            @Override
            public void onItemClick(SwipeMenuBridge menuItem) {
                int pos = menuItem.getAdapterPosition();
                int idx = menuItem.getDirection();
                if (menuItem.getPosition() == 0) {//添加自选
                    // Only adding checks login; a logged-out user gets the prompt and no request
                    // is sent.
                    if (UserManager.getInstance().isLoggedIn() == false) {

                        showLoginPrompt();
                    } else {
                        addOptional(pos, menuItem);
                    }

                } else {
                    removeOptional(pos, menuItem);
                }
            }
        });
    }

    /**
     * Confirming opens NewLoginFragment in a CommonFragmentActivity; cancelling does nothing. The
     * dialog is shown on rootView.
     */
    private void showLoginPrompt() {
        new ConfirmDialog(this.fragmentRoot.getActivity(), "您还没有登录哦！请登录~", new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                CommonFragmentActivity.startFragment(fragmentRoot.getActivity(), NewLoginFragment.class.getName());
            }

            @Override
            public void onCancel() {

            }
        }).show(rootView);
    }

    /*
     *删除自选
     */
    private void removeOptional(int pos, final SwipeMenuBridge menuItem) {
        if (coinList != null) {
            // The coin is taken before the request, so the callback uses this coin even if
            // coinList is replaced while the request is in flight.
            final CoinItem coin = coinList.get(pos);
            String url = String.format("%s/currencyMarket/market/del_optional", HttpRequest2.baseUrl);
            HttpRequest2 request = new HttpRequest2(url, 1);
            request.addParam("bid", coin.bid);
            request.execute(new HttpRequest2.ApiCallback() {
                @Override
                public boolean isValid() {
                    return fragmentRoot.isActive();
                }

                @Override
                public void onResult(Object sender, String message, JSONObject response, boolean success) {
                    // On failure the error toast is shown and the list is left as it is.
                    if (success) {
                        ToastUtil.show(fragmentRoot.getActivity(), "已取消");
                        // After removal the list reloads with the selected tab, the stored filters
                        // and the list's order. The notification is closed only after the reload is
                        // sent, and only on success.
                        String coinType = LocalStore.get("CoinType");
                        String classifyInfo=CoinPrefs.getCoinRateClassfyInfo(),contrast=CoinPrefs.getCoinRateInfo();
                        loadMarketList(coinType,LocalStore.get("CoinChhoseType"),classifyInfo,listOrderType,pageLimit,listOrder,classifyName,contrast);

                        //关闭推送
                        closeNotification(coin.bid, menuItem);
                    } else {
                        ToastUtil.show(fragmentRoot.getActivity(), HttpRequest2.getErrorMessage(response, message, "未知错误"));
                        return;
                    }
                }
            });
        }
    }

    /*
     * 添加自选
     */

    private void addOptional(int pos, final SwipeMenuBridge menuItem) {
        if (coinList != null) {
            // Taken before the request for the same reason as in removeOptional.
            final CoinItem coin = coinList.get(pos);
            String url = String.format("%s/currencyMarket/market/add_optional", HttpRequest2.baseUrl);
            HttpRequest2 request = new HttpRequest2(url, 1);
            request.addParam("bid", coin.bid);
            request.execute(new HttpRequest2.ApiCallback() {
                @Override
                public boolean isValid() {
                    return fragmentRoot.isActive();
                }

                @Override
                public void onResult(Object sender, String message, JSONObject response, boolean success) {
                    // Success only shows a toast and turns on notifications; the list is not
                    // reloaded, so the row keeps its parsed is_optional value until the next list
                    // request.
                    if (success) {
                        ToastUtil.show(fragmentRoot.getActivity(), "添加成功");
                        //开启推送
                        openNotification(coin.bid, menuItem);
                    } else {
                        // Reports the reply's error text with 未知错误 as the fallback; no
                        // notification request follows.
                        ToastUtil.show(fragmentRoot.getActivity(), HttpRequest2.getErrorMessage(response, message, "未知错误"));
                        return;
                    }
                }
            });
        }

    }

    /**
     * 开启推送
     */
    private void openNotification(String bid, final SwipeMenuBridge menuItem) {
        // Called only after a successful add, with the bid of the coin just added.
        String url = String.format("%s/currencyMarket/market/open_optional_notification", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        request.addParam("bid", bid);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public boolean isValid() {
                return fragmentRoot.isActive();
            }

            @Override
            public void onResult(Object sender, String message, JSONObject response, boolean success) {
                if (success) {
                    String msg = JsonUtil.getString(response, "msg");
                }
            }
        });
    }

    /*
     * 关闭推送
     */
    private void closeNotification(String bid, final SwipeMenuBridge menuItem) {
        // Called only after a successful removal. Its reply is not acted on.
        String url = String.format("%s/currencyMarket/market/close_optional_notification", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        request.addParam("bid", bid);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public boolean isValid() {
                return fragmentRoot.isActive();
            }

            @Override
            public void onResult(Object sender, String message, JSONObject response, boolean success) {
            }
        });

    }


    /**
     * Every row gets the same two right-side items. Their order sets the menu positions that the
     * click listener in initRefreshAndList checks.
     */
    private SwipeMenuCreator swipeMenuCreator = new SwipeMenuCreator() {
        @Override
        public void onCreateMenu(SwipeMenu leftMenu, SwipeMenu rightMenu, int position) {

            rightMenu.addMenuItem(new SwipeMenuItem(MarketFragment.this.fragmentRoot.getActivity())
                    .setText("添加关注")
                    .setTextSize(16)
                    .setTextColor(Color.WHITE)
                    .setWidth(200)
                    .setBackground(R.drawable.circle_shape3)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT));

            rightMenu.addMenuItem(new SwipeMenuItem(MarketFragment.this.fragmentRoot.getActivity())
                    .setText("取消关注")
                    .setTextColor(Color.WHITE)
                    .setTextSize(16)
                    .setWidth(200)
                    .setBackground(R.drawable.circle_shape2)
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT));

        }
    };




    /**
     * The adapter is set before any tab data exists, and index 1 is selected right away.
     */
    private void initTabs() {
        this.tabIndicator = (TabIndicatorView) rootView.findViewById(R.id.tab_indicator);
        this.tabAdapter = new TabAdapter();
        this.tabIndicator.setTabViewAdapter(this.tabAdapter);
        this.selectTab(this.currentTabIndex);
    }

    /**
     * The banner shows a single image, moves to the next page every 3000 ms with a depth-page
     * animation, and sends clicks to OnBannerClick.
     */
    private void initBanner() {
        Banner banner = (Banner) rootView.findViewById(R.id.banner);

        //设置图片加载器
        banner.setImageLoader(new BannerImageLoader());
        // Holds strings, which BannerImageLoader casts back to String for loading.
        ArrayList<String> images = new ArrayList<String>();
        images.add("drawable://2130837845");

        //设置图片集合
        banner.setImages(images);
        banner.setIndicatorGravity(6);
        banner.setBannerAnimation(Transformer.DepthPage);
        banner.setDelayTime(3000);
        banner.isAutoPlay(true);
        //设置点击事件
        banner.setOnBannerListener(this);
        banner.start();
    }

    // 广告点击
    @Override
    public void OnBannerClick(int position) {
        // position is ignored, so every banner page opens the same address; which address depends
        // only on GameApp.isDebug().
        String link = "";
        if (GameApp.isDebug()) {
            link = "http://test.market.example/app/index.html";
        } else {
            link = "http://www.market.example";
        }
        if (link.length() > 0) {
            UrlUtils.openUrl(this.fragmentRoot.getActivity(), fragmentRoot, link);
        }
    }

    /**
     * Tells the indicator first and then records the index, so currentTabIndex always matches the
     * last requested tab.
     */
    private void selectTab(int tabIndex) {
        this.tabIndicator.setCurrentTab(tabIndex, false);
        this.currentTabIndex = tabIndex;
    }


    /**
     * All four stored filter values are read on every click, even for the message link, so each
     * sort request uses the filter saved last.
     */
    @Override
    public void onClick(View v) {
        String contrast = CoinPrefs.getCoinRateInfo();
        String classifyInfo=CoinPrefs.getCoinRateClassfyInfo();
        String coinType = LocalStore.get("CoinType");
        String chooseType = LocalStore.get("CoinChhoseType");
        switch (v.getId()) {
            // Resets all three icons and sends no request; the list keeps its current order.
            case R.id.tv_volumeChoosed:
                this.newPriceIcon.setImageResource(R.drawable.rise_normal_icon);
                this.riseUpPriceIcon.setImageResource(R.drawable.rise_normal_icon);
                this.riseUpValueIcon.setImageResource(R.drawable.rise_normal_icon);
                return;
            // Orders by volume. Example: the first tap sends volume ASC with the up icon and sets
            // the flag; the next tap sends volume DESC with the down icon and clears it.
            case R.id.tv_valueChoosed:
                this.newPriceIcon.setImageResource(R.drawable.rise_normal_icon);
                this.riseUpPriceIcon.setImageResource(R.drawable.rise_normal_icon);
                if (this.valueAscending == false) {
                    loadMarketList(coinType, chooseType , classifyInfo, "volume", pageLimit, "ASC", classifyName,contrast);
                    this.riseUpValueIcon.setImageResource(R.drawable.rise_up_icon);
                    this.valueAscending = true;
                } else {
                    loadMarketList(coinType, chooseType , classifyInfo, "volume", pageLimit, "DESC", classifyName,contrast);
                    this.riseUpValueIcon.setImageResource(R.drawable.rise_down_icon);
                    this.valueAscending = false;
                }
                break;
            // Orders by price and resets the other two icons. Each header has its own flag, so
            // switching headers does not reset the flags of the others.
            case R.id.tv_newPriceChoosed:
                this.riseUpPriceIcon.setImageResource(R.drawable.rise_normal_icon);
                this.riseUpValueIcon.setImageResource(R.drawable.rise_normal_icon);
                if (this.newPriceAscending == false) {
                    loadMarketList(coinType, chooseType , classifyInfo, "price", pageLimit, "ASC", classifyName,contrast);
                    this.newPriceIcon.setImageResource(R.drawable.rise_up_icon);
                    this.newPriceAscending = true;
                } else {
                    loadMarketList(coinType, chooseType , classifyInfo, "price", pageLimit, "DESC", classifyName,contrast);
                    this.newPriceIcon.setImageResource(R.drawable.rise_down_icon);
                    this.newPriceAscending = false;
                }
                break;
            // Orders by rose, which is the field each row shows as its percentage.
            case R.id.tv_riseChoosed:
                this.newPriceIcon.setImageResource(R.drawable.rise_normal_icon);
                this.riseUpValueIcon.setImageResource(R.drawable.rise_normal_icon);
                if (this.riseAscending == false) {
                    loadMarketList(coinType, chooseType , classifyInfo, "rose", pageLimit, "ASC", classifyName,contrast);
                    this.riseUpPriceIcon.setImageResource(R.drawable.rise_up_icon);
                    this.riseAscending = true;
                } else {
                    loadMarketList(coinType, chooseType , classifyInfo, "rose", pageLimit, "DESC", classifyName,contrast);
                    this.riseUpPriceIcon.setImageResource(R.drawable.rise_down_icon);
                    this.riseAscending = false;
                }
                break;
            //跳转至消息界面
            case R.id.tv_message:
                CommonFragmentActivity.startFragment(fragmentRoot.getActivity(), SystemMessagesConversationsFragment.class.getName());
                break;
        }

    }

    /**
     * Tab views show tabList entries. Binding the selected tab also stores its type and classify
     * name and loads the list for it.
     */
    class TabAdapter extends TabIndicatorView.TabViewAdapter {
        @Override
        public View createTabView(LayoutInflater inflater, ViewGroup parent) {
            return inflater.inflate(R.layout.list_item__market_tab, parent, false);
        }

        @Override
        public void bindTabView(View tabView, int i) {
            TabTextView tabTitle = (TabTextView) tabView.findViewById(R.id.tab_title);
            // Selected tabs get a blue indicator 2 high; the color is a packed ARGB int.
            tabTitle.setIndicatorColor(0xff4284fe);//如果选中，指示器颜色
            tabTitle.setIndicatorHeight(2);
            for (int pos = 0; pos < tabList.size(); pos++) {
                tabTitle.setText(tabList.get(i).title);
            }
            // Every tab starts gray, and only the selected one is switched to blue below.
            tabTitle.setTextColor(0xff979797);
            boolean selected = false;
            // Each bind of the selected tab sends a list request with volume order DESC. When
            // several arrive close together, the request counter keeps only the reply to the last
            // one.
            if (i == this.getSelectedIndex()) {
                tabTitle.setTextColor(0xff4284fe);//如果选中，标题颜色
                TabItem item = tabList.get(i);
                currentType = item.type;
                LocalStore.put("CoinChhoseType",currentType);
                classifyName = item.classifyName;
                int checked = item.checked;//选中状态
                String contrast = CoinPrefs.getCoinRateInfo();
                String classifyInfo=CoinPrefs.getCoinRateClassfyInfo();
                String coinType = LocalStore.get("CoinType");
                loadMarketList(coinType, currentType, classifyInfo, "volume", pageLimit, "DESC", classifyName, contrast);
                selected = true;
            }
            tabTitle.setSelect(selected);
        }

        @Override
        public void onTabSelected(int tabIndex) {
            // Routes a tap through selectTab so currentTabIndex is updated too.
            MarketFragment.this.selectTab(tabIndex);
        }

        @Override
        public int getItemCount() {
            // Tab count is taken from tabList, so before the tab reply it is zero.
            return tabList == null ? 0 : tabList.size();
        }
    }

    /**
     * Rows are built from coinList by position. Each list reply creates a new instance, so one
     * adapter never sees two versions of the list.
     */
    class CoinAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindCoinItem((CoinViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCoinViewHolder(parent, viewType);
        }

        public CoinViewHolder createCoinViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_markrt, parent, false);
            return new CoinViewHolder(view);
        }

        /**
         * A blank name falls back to the complete name. The bid is shown on the second name line.
         */
        public void bindCoinItem(CoinViewHolder holder, final int position) {
            CoinItem item = coinList.get(position);
            if (item.name.equals("")) {
                holder.nameCnView.setText(item.completeName);
            } else {
                holder.nameCnView.setText(item.name);
            }
            holder.nameEnView.setText(item.bid);
            ImageLoader.load(item.image, holder.coinImageView, true);
            this.getContrast(item, position,holder);
            holder.currentValueView.setText(item.newPrice);
            holder.marketValueView.setText("成交量" + item.newVolume);
            // Formatted to two decimals with the default locale, for example 3.14159 becomes 3.14;
            // some locales use a comma as the separator.
            String formatPrice = new Formatter().format("%.2f", item.subPrice).toString();
            holder.dollarValueView.setText(formatPrice);

            // Only a positive value gets a plus sign and circle_shape7. For example, 1.5 shows
            // +1.50%, while 0 shows 0.00% and -2.3 shows -2.30%, both on circle_shape8.
            float percent = item.rose;//涨跌百分比
            String formatPercent = new Formatter().format("%.2f", percent).toString();
            if (percent > 0) {
                holder.riseView.setBackgroundResource(R.drawable.circle_shape7);
                holder.riseView.setText("+" + formatPercent + "%");

            } else {
                holder.riseView.setBackgroundResource(R.drawable.circle_shape8);
                holder.riseView.setText(formatPercent + "%");
            }
            // Opens the detail screen with this row's bid and the current tab type, looked up in
            // coinList at click time by the position captured at bind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String choose = LocalStore.get("CoinChhoseType");
                    Intent intent = CommonFragmentActivity.createIntent(fragmentRoot.getActivity(), MarketDetailFragment.class.getName());
                    intent.putExtra(MarketDetailFragment.EXTRA_BID, coinList.get(position).bid);
                    intent.putExtra(MarketDetailFragment.EXTRA_TYPE, currentType);
                    fragmentRoot.startActivity(intent);
                }
            });

        }

        /**
         * The contrast label is hidden when the stored CoinType is "0" or when contrast1 is empty;
         * otherwise it shows |1: followed by the formatted contrast1.
         */
        private void getContrast(CoinItem item, int position,CoinViewHolder holder) {
            String coinType  = LocalStore.get("CoinType");
            if(coinType!=null && coinType.equals("0")){
                holder.pidView.setVisibility(View.GONE);
            }else if(item.contrast1.length()==0 ){
                holder.pidView.setVisibility(View.GONE);
            }else{
                holder.pidView.setText("|1:" + NumberFormatter.formatAmount(item.contrast1));
                holder.pidView.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public int getItemCount() {
            return coinList == null ? 0 : coinList.size();
        }
    }

    /**
     * Looks up each row's views once when the row is inflated, so binding only sets values.
     */
    class CoinViewHolder extends RecyclerView.ViewHolder {
        private TextView nameCnView;
        private TextView nameEnView;
        private TextView marketValueView;
        private TextView currentValueView;
        private TextView riseView;
        private TextView dollarValueView;
        private TextView pidView;
        private final RoundImageView coinImageView;

        public CoinViewHolder(View itemView) {
            super(itemView);
            this.nameCnView = (TextView) itemView.findViewById(R.id.tv_coinNameCN);
            this.nameEnView = (TextView) itemView.findViewById(R.id.tv_coinNameEN);
            this.marketValueView = (TextView) itemView.findViewById(R.id.tv_coinMarketValue);
            this.currentValueView = (TextView) itemView.findViewById(R.id.tv_coinMarketCurrentValue);
            this.riseView = (TextView) itemView.findViewById(R.id.tv_coinRiseOrDown);
            this.dollarValueView = (TextView) itemView.findViewById(R.id.tv_coinMarketCurrentValueDollors);
            this.pidView = (TextView) itemView.findViewById(R.id.tv_pid);
            this.coinImageView=(RoundImageView)itemView.findViewById(R.id.iv_coinImage);
        }
    }

    /**
     * One tab from the navs reply. type becomes the list request type and the stored
     * CoinChhoseType, and classifyName is sent as classify_name.
     */
    class TabItem {
        private String title;
        private String type;
        private String classifyName;
        private int checked;
        private String bid;
    }


    /**
     * Rows come from searchResults by position, and searchCoins notifies this adapter after every
     * reply.
     */
    class SearchAdapter extends RecyclerView.Adapter {
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindSearchItem((SearchViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createSearchViewHolder(parent, viewType);
        }

        public SearchViewHolder createSearchViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_search_list, parent, false);
            return new SearchViewHolder(view);
        }

        /**
         * Tapping a result opens the detail screen with only its bid; unlike coin rows, no type
         * extra is added.
         */
        public void bindSearchItem(SearchViewHolder holder, final int position) {
            if (searchResults != null) {
                SearchResultItem item = searchResults.get(position);
                holder.briefNameView.setText(item.bid);
                holder.cnNameView.setText(item.name);
                holder.completeNameView.setText(item.completeName);
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = CommonFragmentActivity.createIntent(fragmentRoot.getActivity(), MarketDetailFragment.class.getName());
                        intent.putExtra(MarketDetailFragment.EXTRA_BID, searchResults.get(position).bid);
                        fragmentRoot.startActivity(intent);
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            return searchResults == null ? 0 : searchResults.size();
        }
    }



    /**
     * One search hit: the short bid, the name and the complete name shown on its row.
     */
    class SearchResultItem {
        private String bid;
        private String name;
        private String completeName;
    }

    /**
     * Looks up the three text views once per inflated search row.
     */
    class SearchViewHolder extends RecyclerView.ViewHolder {
        private final TextView briefNameView;
        private final TextView cnNameView;
        private final TextView completeNameView;

        public SearchViewHolder(View itemView) {
            super(itemView);
            this.briefNameView = (TextView) itemView.findViewById(R.id.tv_searchBriefName);
            this.cnNameView = (TextView) itemView.findViewById(R.id.tv_searchCNName);
            this.completeNameView = (TextView) itemView.findViewById(R.id.tv_searchCompleteName);
        }
    }




    /**
     * Casts each banner path to String and hands it to the app's ImageLoader, so the banner's
     * image list must hold strings.
     */
    class BannerImageLoader extends com.youth.banner.loader.ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            ImageLoader.load((String) path, imageView, false);
        }
    }

    class MarketItemInfo {
        private String code;
        private String buyPrice;
        private String sellPrice;
        private String title;
        private String recentlyPrice;
        private String priceUsd;
    }


    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            switch (msg.what) {

                default:
                    break;
            }
        }
    };

    /**
     * One coin-type filter entry. pageType is stored as CoinType, code as the rate info sent as
     * code, and bid as the classify info; checked equal to 1 marks the first selection.
     */
    private class FilterItem {
        private String pageType;
        private String code;
        private String title;
        private String bid;
        private int checked;

    }


    /**
     * One list row parsed from the get_market_list reply. rose is the signed percentage, and
     * contrast1 starts as an empty string before the parser sets it.
     */
    class CoinItem {
        private String code;
        private String bid;
        private String name;
        private String completeName;
        private String maxPrice;
        private String minPrice;
        private float rose;
        private int ranking;
        private String createDate;
        private String newPrice;
        private float subPrice;
        private String newVolume;
        private String newEssence;
        private String contrast;
        private String contrast1="";
        private String image;
        private float rosePrice;
        private int isOptional;
        private int isNotification;
    }


}
