/*
 * Shows one mining pool named by intent extras and loads three things in parallel. The steal list
 * is fetched once to decide whether the empty-state view shows, fetched again to draw tappable
 * gold bubbles, and the fuel totals fill the header. Tapping a bubble sends a steal request for
 * that record, and a successful steal re-runs all three loads. Each list field is shared between
 * its load method and its callback, and is cleared before every request.
 */
package com.telralor.game.ui.user.escape;

import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telralor.game.util.MoneyFormatter;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.user.effect.GoldQipao;
import com.telralor.game.ui.user.widget.JumpingSpans;
import com.telralor.game.wakuang.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ShowMiningEscapePoolFragment extends FragmentRoot implements View.OnClickListener {
    private LinearLayout emptyView;
    /**
     * Intent extra keys read in createView; the count and total are later joined as "count/total".
     */
    public static String EXTRA_UUID = "personal_uuid";
    public static String EXTRA_NAME = "personal_name";
    public static String EXTRA_GRADE = "personal_grade";
    public static String EXTRA_COUNT = "personal_count";
    public static String EXTRA_TOTAL_COUNT = "personal_totalcount";
    private TextView goldText;
    private TextView fuelText;
    private TextView powerText;
    private RelativeLayout bubbleContainer;
    private String poolName, poolCount, poolTotal;
    /**
     * One entry of the steal list; isCandy is true for any nonzero is_candy, and it chooses the
     * bubble style in GoldQipao.
     */
    public class StealRecord {
        public String id;
        public String uuid;
        public float gold;
        public boolean isCandy;
    }
    /**
     * One entry of the gold_fuel reply; only the first entry is shown in the header.
     */
    public class FuelItem {
        public String uuid;
        public float gold;
        public String fuel;
        public String power;
    }
    /**
     * bubbleRecords backs the drawn bubbles, while recentStealRecords only decides whether the
     * empty view shows; both are filled from the same endpoint.
     */
    private ArrayList<StealRecord> bubbleRecords = new ArrayList<StealRecord>();
    private ArrayList<StealRecord> recentStealRecords = new ArrayList<StealRecord>();
    private ArrayList<FuelItem> fuelItems = new ArrayList<FuelItem>();

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View v = null;
        if (v == null) {
            v = inflater.inflate(R.layout.mining_pool_fragment, null);
        }
        String poolUuid = getActivity().getIntent().getStringExtra(EXTRA_UUID);
        poolName = getActivity().getIntent().getStringExtra(EXTRA_NAME);
        getActivity().getIntent().getStringExtra(EXTRA_GRADE);
        poolCount = getActivity().getIntent().getStringExtra(EXTRA_COUNT);
        poolTotal = getActivity().getIntent().getStringExtra(EXTRA_TOTAL_COUNT);

        // bindViews must run before the loads: loadBubbles clears bubbleContainer right away, and
        // the callbacks write to emptyView and the header text views.
        initTitleBar();
        bindViews(v);

        // loadStealRecords and loadBubbles send the same request with the same stolen_uuid, but
        // keep their results in separate lists.
        loadStealRecords(poolUuid);
        loadBubbles(poolUuid);
        loadFuelInfo();

        return v;
    }
    /**
     * Clears the list first, so a failed request or a parse error leaves it empty and shows the
     * empty view; for example, a reply with zero items makes emptyView VISIBLE.
     */
    private void loadStealRecords(final String poolUuid) {
        recentStealRecords.clear();
        String url = String.format("%s/mining/mining_pool_steal_gold_list", HttpRequest2.baseUrl);
        HttpRequest2 http = new HttpRequest2(url, 1);
        http.addParam("stolen_uuid", poolUuid);
        http.execute(new HttpRequest2.ApiCallback(){

            @Override
            public void onResult(Object tag, String msg, JSONObject json, boolean isSuccess) {
                if (isSuccess) {
                    try {
                        // A missing "items" key throws JSONException, which is caught; records
                        // parsed before a failing item stay in the list.
                        JSONArray items = (JSONArray)json.get("items");
                        if (items != null && items.length() > 0) {
                            for(int i = 0; i < items.length(); ++i) {
                                JSONObject jsonItem = items.getJSONObject(i);
                                StealRecord record = new StealRecord();
                                record.id = JsonUtil.getString(jsonItem, "id");
                                record.uuid = JsonUtil.getString(jsonItem, "uuid");
                                record.gold = JsonUtil.getFloat(jsonItem, "gold");
                                record.isCandy = JsonUtil.getInt(jsonItem, "is_candy") != 0;

                                recentStealRecords.add(record);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Runs whether or not the request succeeded, so the empty view always reflects the
                // current list.
                if (recentStealRecords.size() > 0) {
                    emptyView.setVisibility(View.GONE);
                } else {
                    emptyView.setVisibility(View.VISIBLE);
                }
            }
            @Override
            public boolean isValid() {
                return ShowMiningEscapePoolFragment.this.isActive();
            }
        });
    }
    /**
     * Clears the list and the bubble views before sending, and the callback clears them again
     * before drawing.
     */
    private void loadBubbles(final String poolUuid) {
        bubbleRecords.clear();
        bubbleContainer.removeAllViews();
        String url = String.format("%s/mining/mining_pool_steal_gold_list", HttpRequest2.baseUrl);
        HttpRequest2 http = new HttpRequest2(url, 1);
        http.addParam("stolen_uuid", poolUuid);
        http.execute(new HttpRequest2.ApiCallback(){

            @Override
            public void onResult(Object tag, String msg, JSONObject json, boolean isSuccess) {
                // Each reply replaces the bubbles, so overlapping reloads do not draw one twice.
                bubbleRecords.clear();
                bubbleContainer.removeAllViews();
                if (isSuccess) {
                    try {
                        JSONArray items = (JSONArray)json.get("items");
                        if (items != null && items.length() > 0) {
                            for(int i = 0; i < items.length(); ++i) {
                                JSONObject jsonItem = items.getJSONObject(i);
                                StealRecord record = new StealRecord();
                                record.id = JsonUtil.getString(jsonItem, "id");
                                record.uuid = JsonUtil.getString(jsonItem, "uuid");
                                record.gold = JsonUtil.getFloat(jsonItem, "gold");
                                record.isCandy = JsonUtil.getInt(jsonItem, "is_candy") != 0;

                                bubbleRecords.add(record);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Called even on failure; with an empty list nothing is drawn and the container
                // stays empty.
                drawBubbles(poolUuid);
            }

            @Override
            public boolean isValid() {
                return ShowMiningEscapePoolFragment.this.isActive();
            }
        });
    }
    /**
     * Uses the display width to scatter each bubble inside the container. Each click listener
     * captures its own record id and the pool uuid, so a tap steals exactly that record.
     */
    private void drawBubbles(final String poolUuid) {
        if (bubbleRecords.size() > 0) {
            Display display = getActivity().getWindowManager().getDefaultDisplay();
            int width = display.getWidth();
            for(int i = 0; i < bubbleRecords.size(); ++i) {
                StealRecord record = bubbleRecords.get(i);
                final String recordId = record.id;
                String goldCount = MoneyFormatter.format(record.gold, false);
                boolean isCandy = record.isCandy;
                View v = GoldQipao.createQipaoView(getActivity(), goldCount, isCandy, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        stealGold(recordId, poolUuid);
                    }
                });
                GoldQipao.placeRandomly(getActivity(), width, bubbleContainer, v);
                bubbleContainer.addView(v);
            }
        }
    }
    /**
     * Steals gold for one record. On success it shows the server message, or "成功" as a fallback,
     * then reloads the fuel totals, the record list and the bubbles.
     */
    private  void stealGold(final String recordId, final String poolUuid) {
        final String url = String.format("%s/mining/mining_pool_steal_gold_action", HttpRequest2.baseUrl);
        HttpRequest2 http = new HttpRequest2(url, 1);
        http.addParam("id", recordId);
        http.addParam("stolen_uuid", poolUuid);
        http.execute(new HttpRequest2.ApiCallback(){

            @Override
            public void onResult(Object tag, String msg, JSONObject json, boolean isSuccess) {
                if (isSuccess) {
                    ToastUtil.show(getActivity(), HttpRequest2.getErrorMessage(json, msg, "成功"));
                    loadFuelInfo();
                    loadStealRecords(poolUuid);
                    loadBubbles(poolUuid);
                } else {
                    ToastUtil.show(getActivity(), HttpRequest2.getErrorMessage(json, msg, "未知错误"));
                }
            }
            @Override
            public boolean isValid() {
                return ShowMiningEscapePoolFragment.this.isActive();
            }
        });
    }
    /**
     * Sends no parameters. A missing fuel or power becomes "0", only items[0] is displayed, and an
     * empty reply leaves the header texts as they were.
     */
    private void loadFuelInfo() {
        fuelItems.clear();
        String url = String.format("%s/mining/gold_fuel", HttpRequest2.baseUrl);
        HttpRequest2 http = new HttpRequest2(url, 1);
        http.execute(new HttpRequest2.ApiCallback(){
            @Override
            public void onResult(Object tag, String msg, JSONObject json, boolean isSuccess) {
                if (isSuccess) {
                    try {
                        JSONArray items = (JSONArray)json.get("items");
                        if (items != null && items.length() > 0) {
                            for(int i = 0; i < items.length(); ++i) {
                                JSONObject jsonItem = items.getJSONObject(i);
                                FuelItem item = new FuelItem();
                                item.uuid = JsonUtil.getString(jsonItem, "uuid");
                                item.gold = JsonUtil.getFloat(jsonItem, "gold");
                                item.fuel = JsonUtil.getString(jsonItem, "fuel", "0");
                                item.power = JsonUtil.getString(jsonItem, "power", "0");

                                fuelItems.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (fuelItems.size() > 0) {
                    FuelItem item = fuelItems.get(0);
                    goldText.setText(MoneyFormatter.format(item.gold, false));
                    fuelText.setText(item.fuel);
                    powerText.setText(item.power);
                }

            }
            @Override
            public boolean isValid() {
                return ShowMiningEscapePoolFragment.this.isActive();
            }
        });
    }
    /**
     * Starts the empty-state frame animation and the jumping-text spans, and caches the views the
     * callbacks write to. A null or empty pool name shows "匿名矿池".
     */
    private void bindViews(View rootView) {
        emptyView = (LinearLayout) rootView.findViewById(R.id.ll_build_gold);
        ImageView buildImage = rootView.findViewById(R.id.img_build_gold);
        TextView buildText = (TextView) rootView.findViewById(R.id.tv_build_gold);
        buildImage.setBackgroundResource(R.drawable.animation_qipao_list);
        // The cast relies on animation_qipao_list, set just above, being a frame animation;
        // start() begins playback.
        AnimationDrawable animationDrawable = (AnimationDrawable)buildImage.getBackground();
        animationDrawable.start();
        final SpannableStringBuilder sb = new SpannableStringBuilder(buildText.getText());
        JumpingSpans.createJumpingSpans(sb, buildText);
        buildText.setText(sb);

        goldText = (TextView) rootView.findViewById(R.id.tv_home_gold);
        fuelText = (TextView) rootView.findViewById(R.id.tv_home_fuel);
        powerText = (TextView) rootView.findViewById(R.id.tv_home_power);

        bubbleContainer = (RelativeLayout) rootView.findViewById(R.id.ll_absolutelayout);

        TextView titleNameText = (TextView) rootView.findViewById(R.id.tv_title_name);
        if (poolName != null && poolName.length() > 0) {
            titleNameText.setText(poolName);
        }else {
            titleNameText.setText("匿名矿池");
        }

        TextView countText = (TextView) rootView.findViewById(R.id.tv_show_count);
        // The count goes through MoneyFormatter.formatText and the total is appended as-is; a
        // missing total extra shows as the text "null".
        countText.setText(MoneyFormatter.formatText(poolCount)+"/"+poolTotal);

        View quitView = rootView.findViewById(R.id.tv_quit_pool);
        quitView.setOnClickListener(this);
    }

    private void initTitleBar() {
        // The title is empty and the bar background is hidden, so the layout's own pool name
        // heading is what shows.
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
        titleBar.hideBackground();
    }

    @Override
    public void onReload(int type) {
        initTitleBar();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_quit_pool:
                // The quit button finishes the host activity rather than sending any request.
                getActivity().finish();
                break;
            default:
                break;
        }
    }
}
