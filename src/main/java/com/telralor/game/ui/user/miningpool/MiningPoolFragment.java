/*
 * Shows one mining pool, identified by intent extras, and either joins it or only loads its data,
 * depending on the entry mode. Pool stats, floating gold bubbles and the member list each come
 * from a separate request. Each request's callback fills an in-memory list and then updates views
 * that initViews bound earlier, so views must be bound before any load starts. Clicking a bubble
 * collects that gold record and refreshes the stats and member list. The quit button either leaves
 * the pool or simply closes the screen, according to the mode.
 */
package com.telralor.game.ui.user.miningpool;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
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

public class MiningPoolFragment extends FragmentRoot implements View.OnClickListener {

    /**
     * Intent extra keys read in createView; EXTRA_FROM carries one of the MODE_ values, and the
     * two count extras are strings shown as joined/total.
     */
    public static String EXTRA_UUID = "personal_uuid";
    public static String EXTRA_NAME = "personal_name";
    public static String EXTRA_GRADE = "personal_grade";
    public static String EXTRA_COUNT = "personal_count";
    public static String EXTRA_TOTAL_COUNT = "personal_totalcount";
    public static String EXTRA_FROM = "personal_from";
    /**
     * Entry modes; a missing EXTRA_FROM reads as -1, which matches none of them, so nothing is
     * loaded and the quit button does nothing.
     */
    public static int MODE_JOIN = 1;     // 加入
    public static int MODE_VIEW = 2;     // 查看
    public static int MODE_MINE = 3;

    /**
     * Values copied from the launching intent; uuid identifies the pool in every request, and
     * count and totalCount feed the member counter text.
     */
    private String uuid;
    private String poolName;
    private String grade;
    private String count;
    private String totalCount;
    private int mode;
    /**
     * Bound in initViews and written from request callbacks; absoluteLayout holds the gold bubbles
     * and llBuildGold is the prompt shown when the gold list is empty.
     */
    private TextView tvHomeFuel;
    private TextView tvHomeGold;
    private TextView tvHomePower;
    private RelativeLayout absoluteLayout;
    private LayoutInflater inflater;
    private LinearLayout llBuildGold;

    /**
     * One entry of the gold_fuel reply; only the first entry is shown, with gold kept as a float
     * for MoneyFormatter and fuel and power as text defaulting to "0".
     */
    public class PoolStats {
        public String uuid;
        public float gold;
        public String fuel;
        public String power;
    }

    /**
     * One entry of the pool gold list; id selects the record to collect and gold is the amount
     * text shown in its bubble.
     */
    public class MineRecord {
        public String id;
        public String uuid;
        public String gold;
    }

    /**
     * Each list is rebuilt by its load method: cleared when the request is sent and refilled in
     * the callback.
     */
    private ArrayList<PoolStats> poolStats=new ArrayList<PoolStats>();
    private ArrayList<MineRecord> goldRecords = new ArrayList<MineRecord>();
    private ArrayList<MineRecord> memberRecords = new ArrayList<MineRecord>();

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View contentView = null;
        this.inflater = inflater;

        if (contentView == null) {
            contentView = inflater.inflate(R.layout.mining_pool_fragment, null);
        }
        // The intent values are read before initViews because it uses poolName, mode and count to
        // fill the title and counter.
        Intent intent = getActivity().getIntent();
        mode = intent.getIntExtra(EXTRA_FROM, -1);
        uuid = intent.getStringExtra(EXTRA_UUID);
        poolName = intent.getStringExtra(EXTRA_NAME);
        grade = intent.getStringExtra(EXTRA_GRADE);
        count= intent.getStringExtra(EXTRA_COUNT);
        totalCount= intent.getStringExtra(EXTRA_TOTAL_COUNT);

        setupTitleBar();

        // Views must be bound before the loads below, because loadGoldRecords clears
        // absoluteLayout at once and every callback writes to the bound views.
        initViews(contentView);



        // Join mode first asks the server to add the user, and joinMinePool loads the rest only
        // after that reply; the other two modes load stats, bubbles and members straight away.
        if (mode == MODE_JOIN) {
            joinMinePool(uuid);
        } else if (mode == MODE_VIEW) {
            loadPoolStats();
            loadGoldRecords(uuid);
            loadMemberList(uuid);
        } else if (mode == MODE_MINE) {
            loadPoolStats();
            loadGoldRecords(uuid);
            loadMemberList(uuid);

        }

        return contentView;
    }

    @Override
    public void onReload(int type) {

    }

    private void setupTitleBar() {
        TitleBar tbTitle = new TitleBar(getActivity());
        tbTitle.setTitle("");
        tbTitle.showBackButton();
        tbTitle.setRightVisible(false);
        tbTitle.hideBackground();
    }

    private void loadPoolStats() {
        // Because the list is cleared here, a failed or empty reply leaves it empty, so the labels
        // keep their previous text.
        poolStats.clear();
        String url = String.format("%s/mining/gold_fuel", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject rspJson, boolean ret) {
                if (ret == true) {
                    try {
                        JSONArray itemArray = (JSONArray) rspJson.get("items");
                        if (itemArray!=null && itemArray.length() > 0) {
                            for (int i = 0; i < itemArray.length(); i++) {
                                JSONObject itemObj = itemArray.getJSONObject(i);
                                PoolStats poolStat = new PoolStats();
                                poolStat.uuid = JsonUtil.getString(itemObj, "uuid");
                                poolStat.gold = JsonUtil.getFloat(itemObj, "gold");
                                poolStat.fuel = JsonUtil.getString(itemObj, "fuel", "0");
                                poolStat.power = JsonUtil.getString(itemObj, "power", "0");
                                poolStats.add(poolStat);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // Only the first item is displayed; gold goes through MoneyFormatter while fuel
                // and power are shown as received.
                if (poolStats.size() > 0) {
                    PoolStats poolStat = poolStats.get(0);
                    tvHomeGold.setText(MoneyFormatter.format(poolStat.gold, false));
                    tvHomeFuel.setText(poolStat.fuel);
                    tvHomePower.setText(poolStat.power);
                }
            }

            @Override
            public boolean isValid() {
                // Reports whether the fragment is still active; every request in this class is
                // given the same check.
                return MiningPoolFragment.this.isActive();
            }
        });
    }


    /**
     * Asks the server to remove the user from pool uuid; on success the hosting activity is
     * closed, and on failure the reply's error text is toasted, with a fixed text passed as the
     * default.
     */
    private void leaveMinePool(String uuid) {
        String url = String.format("%s/mining/leave_mine_pool", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        request.addParam("uuid", uuid);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject rspJson, boolean ret) {
                if (ret == true) {
                    getActivity().finish();
                } else {
                    ToastUtil.show(getActivity(), HttpRequest2.getErrorMessage(rspJson, msg, "未知错误"));

                }
            }

            @Override
            public boolean isValid() {
                return MiningPoolFragment.this.isActive();
            }
        });
    }


    /**
     * Sends the join request for pool uuid. Gold bubbles and members load only after a successful
     * join, while stats are reloaded whatever the outcome.
     */
    private void joinMinePool(final String uuid) {
        String url = String.format("%s/mining/join_mine_pool", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        request.addParam("uuid", uuid);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject rspJson, boolean ret) {
                if (ret ==true){
                    loadGoldRecords(uuid);
                    loadMemberList(uuid);
                } else {
                    ToastUtil.show(getActivity(), HttpRequest2.getErrorMessage(rspJson, msg, "未知错误"));
                }
                loadPoolStats();
            }

            @Override
            public boolean isValid() {
                return MiningPoolFragment.this.isActive();
            }
        });

    }

    /**
     * Fetches the pool gold list only to decide whether the build-gold prompt shows. The prompt is
     * hidden when at least one record comes back, and shown when none do, which includes a failed
     * request.
     */
    private void loadMemberList(final String uuid) {
        memberRecords.clear();
        String url = String.format("%s/mining/mine_pool_gold_list", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        request.addParam("uuid", uuid);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject rspJson, boolean ret) {
                if (ret == true) {
                    try {
                        JSONArray itemArray = (JSONArray) rspJson.get("items");
                        if (itemArray!=null && itemArray.length() > 0) {
                            for (int i = 0; i < itemArray.length(); i++) {
                                JSONObject itemObj = itemArray.getJSONObject(i);
                                MineRecord mineRecord = new MineRecord();
                                mineRecord.id = JsonUtil.getString(itemObj, "id");
                                mineRecord.uuid = JsonUtil.getString(itemObj, "uuid");
                                mineRecord.gold = JsonUtil.getString(itemObj, "gold");
                                memberRecords.add(mineRecord);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                if (memberRecords.size() > 0) {
                    llBuildGold.setVisibility(View.GONE);
                } else {
                    llBuildGold.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean isValid() {
                return MiningPoolFragment.this.isActive();
            }
        });
    }

    /**
     * Rebuilds the floating gold bubbles. It shows the loading indicator and drops the old records
     * and bubble views. On reply it adds one clickable bubble per record, then hides the
     * indicator, even when the request failed or returned nothing.
     */
    private void loadGoldRecords(final String uuid) {
        showLoading(true, false);
        goldRecords.clear();
        absoluteLayout.removeAllViews();
        String url = String.format("%s/mining/mine_pool_gold_list", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        request.addParam("uuid", uuid);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject rspJson, boolean ret) {
                if (ret == true) {
                    try {
                        JSONArray itemArray = (JSONArray) rspJson.get("items");
                        if (itemArray!=null && itemArray.length() > 0) {
                            for (int i = 0; i < itemArray.length(); i++) {
                                JSONObject itemObj = itemArray.getJSONObject(i);
                                MineRecord mineRecord = new MineRecord();
                                mineRecord.id = JsonUtil.getString(itemObj, "id");
                                mineRecord.uuid = JsonUtil.getString(itemObj, "uuid");
                                mineRecord.gold = JsonUtil.getString(itemObj, "gold");
                                goldRecords.add(mineRecord);
                            }
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The screen width is passed to the random placement of each bubble.
                int width = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                if (goldRecords.size() > 0) {
                    for(int i = 0; i < goldRecords.size(); i++){
                        MineRecord mineRecord = goldRecords.get(i);
                        // Held in a final local because the anonymous listener below can only
                        // capture effectively final variables; each bubble keeps the id of its own
                        // record.
                        final String id = mineRecord.id;
                        String gold = mineRecord.gold;
                        View animView = GoldQipao.createQipaoView(getActivity(), gold, false,new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                collectPoolGold(id, uuid);
                            }

                        });
                        // The position is chosen by GoldQipao.placeRandomly from the width and the
                        // container, and the view is added only afterwards.
                        GoldQipao.placeRandomly(getContext(), width, absoluteLayout, animView);
                        absoluteLayout.addView(animView);
                    }
                }
                showLoading(false, false);
            }

            @Override
            public boolean isValid() {
                return MiningPoolFragment.this.isActive();
            }
        });
    }

    /**
     * Collects gold record id of pool uuid. On success it reloads the stats and member list and
     * toasts the reply text, passing a success text as the default argument.
     */
    private void collectPoolGold(final String id, final String uuid) {
        String url = String.format("%s/mining/get_pool_gold", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        request.addParam("id", id);
        request.addParam("uuid", uuid);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject rspJson, boolean ret) {
                if (ret == true) {
                    loadPoolStats();
                    loadMemberList(uuid);
                    ToastUtil.show(getActivity(), HttpRequest2.getErrorMessage(rspJson, msg, "成功"));
                } else {
                    ToastUtil.show(getActivity(), HttpRequest2.getErrorMessage(rspJson, msg, "未知错误"));

                }
            }

            @Override
            public boolean isValid() {
                return MiningPoolFragment.this.isActive();
            }
        });
    }

    /**
     * Binds the views and prepares the static content; it must run after the intent fields are
     * set, since the title and counter depend on them.
     */
    private void initViews(View contentView) {
        llBuildGold=(LinearLayout)contentView.findViewById(R.id.ll_build_gold);
        ImageView qipaoView=(ImageView)(contentView.findViewById(R.id.img_build_gold));
        TextView tvBuildGoldTip=(TextView)(contentView.findViewById(R.id.tv_build_gold));

        // The animation-list drawable is set as background first so that getBackground returns an
        // AnimationDrawable; the cast depends on that resource.
        qipaoView.setBackgroundResource(R.drawable.animation_qipao_list);
        AnimationDrawable am = (AnimationDrawable) qipaoView.getBackground();
        am.start();  //开始动画

        // The tip text is copied into a builder so JumpingSpans can attach spans to it before it
        // is set back.
        SpannableStringBuilder builder = new SpannableStringBuilder(tvBuildGoldTip.getText());
        JumpingSpans.createJumpingSpans(builder,tvBuildGoldTip);
        tvBuildGoldTip.setText(builder);

        absoluteLayout=(RelativeLayout)contentView.findViewById(R.id.ll_absolutelayout);
        contentView.findViewById(R.id.tv_quit_pool).setOnClickListener(this);
        tvHomeGold = (TextView)contentView.findViewById(R.id.tv_home_gold);
        tvHomeFuel = (TextView)contentView.findViewById(R.id.tv_home_fuel);
        tvHomePower = (TextView)contentView.findViewById(R.id.tv_home_power);
        TextView tvTitleName = (TextView) contentView.findViewById(R.id.tv_title_name);
        // A null or empty pool name falls back to a fixed placeholder title.
        if (poolName != null && poolName.length() > 0) {
            tvTitleName.setText(poolName);
        } else {
            tvTitleName.setText("匿名矿池");
        }
        TextView tvShowCount= (TextView) contentView.findViewById(R.id.tv_show_count);
        // Join mode shows count plus one, so count "4" and totalCount "10" give "5/10"; the int
        // sum is formed before the string concatenation because evaluation runs left to right.
        if (mode == MODE_JOIN) {
            tvShowCount.setText(MoneyFormatter.toInt(count)+1+"/"+totalCount);
        } else if (mode == MODE_VIEW) {
            tvShowCount.setText(count+"/"+totalCount);
        } else if (mode == MODE_MINE) {
            tvShowCount.setText(count+"/"+totalCount);
        }
    }

    @Override
    public void onClick(View v) {
        switch(v.getId()){
            case R.id.tv_quit_pool:
                if (mode == MODE_JOIN) {
                    leaveMinePool(uuid);
                } else if (mode == MODE_VIEW) {
                    getActivity().finish();
                } else if (mode == MODE_MINE){
                    leaveMinePool(uuid);
                }
                break;
            default:
                break;
        }

    }
}
