/*
 * Shows another user's pool of gold bubbles and lets the viewer tap one to steal it, with gold,
 * fuel and power figures shown beside the pool. createView reads the user id, name and grade from
 * the host activity's intent, binds the views, then starts three requests: two to steal_gold_list
 * with the same stolen_uuid, and one to gold_fuel. Each reply fills its own shared list and then
 * updates the views from it. One list toggles the placeholder, one becomes bubble views in
 * absoluteLayout, and the first fuel entry fills the three figure texts. A successful steal runs
 * all three loads again.
 */
package com.telralor.game.ui.user.escape;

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

/**
 * 显示 他人 逃逸池
 */
public class ShowPersonalEscapePoolFragment extends FragmentRoot implements View.OnClickListener {

    /**
     * Intent extra keys that the launching activity must set. The uuid extra is sent as
     * stolen_uuid on every pool and steal request.
     */
    public static String extraUuid = "personal_uuid";
    public static String extraName = "personal_name";
    public static String extraGrade = "personal_grade";

    /**
     * Filled from the intent in createView before bindViews reads them to fill the name and grade
     * texts.
     */
    private String userName;
    private String userGrade;

    /**
     * Placeholder shown only when the last steal_gold_list reply left stolenItems empty, including
     * when the request failed.
     */
    private LinearLayout buildGoldLayout;

    /**
     * Holds one bubble view per displayItems entry. It is emptied before each request and again in
     * each reply.
     */
    private RelativeLayout absoluteLayout;
    private TextView goldText;
    private TextView fuelText;
    private TextView powerText;

    /**
     * displayItems feeds the bubbles, stolenItems only decides the placeholder's visibility, and
     * only the first fuelList entry is ever shown.
     */
    private ArrayList<StealEntry> displayItems = new ArrayList<StealEntry>();
    private ArrayList<StealEntry> stolenItems = new ArrayList<StealEntry>();
    private ArrayList<FuelEntry> fuelList = new ArrayList<FuelEntry>();

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = null;
        if (view == null) {
            view = inflater.inflate(R.layout.fragment_show_personal_escape_pool, null);
        }
        String uuid = getActivity().getIntent().getStringExtra(ShowPersonalEscapePoolFragment.extraUuid);
        userName = getActivity().getIntent().getStringExtra(ShowPersonalEscapePoolFragment.extraName);
        userGrade = getActivity().getIntent().getStringExtra(ShowPersonalEscapePoolFragment.extraGrade);
        initTitleBar();

        // bindViews must run after the extras are read, because it uses userName and userGrade. It
        // must also run before loadPoolItems, which calls absoluteLayout.removeAllViews straight
        // away.
        bindViews(view);

        // Both calls hit the same endpoint with the same parameter, but the results land in
        // different lists with different uses.
        loadStolenItems(uuid);
        loadPoolItems(uuid);

        loadFuelInfo();

        return view;
    }

    private void loadStolenItems(final String stolenUuid) {

        // Clearing before the request means a failed reply leaves the list empty, so the
        // placeholder becomes visible.
        stolenItems.clear();
        String url = String.format("%s/mining/steal_gold_list", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        request.addParam("stolen_uuid", stolenUuid);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject json, boolean isSuccessful) {
                if (isSuccessful) {
                    try {
                        // With org.json, a missing "items" key throws JSONException, which is
                        // caught here. Entries parsed before a failing getJSONObject call stay in
                        // the list.
                        JSONArray items = (JSONArray) json.get("items");
                        if (items != null && items.length() > 0) {
                            for (int loop = 0; loop < items.length(); loop++) {
                                JSONObject item = items.getJSONObject(loop);

                                StealEntry stealEntryItem = new StealEntry();
                                stealEntryItem.id = JsonUtil.getString(item, "id");

                                stealEntryItem.uuid = JsonUtil.getString(item, "uuid");
                                stealEntryItem.gold = JsonUtil.getFloat(item, "gold");
                                // Only 0 means not candy. Any other value, for example 1 or 2,
                                // sets isCandy to true.
                                stealEntryItem.isCandy = JsonUtil.getInt(item, "is_candy") == 0 ? false : true;

                                stolenItems.add(stealEntryItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Runs whether or not the request succeeded, so visibility always follows the
                // current list.
                if (stolenItems.size() > 0) {
                    buildGoldLayout.setVisibility(View.GONE);
                } else {
                    buildGoldLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean isValid() {
                // Each callback's validity is tied to whether this fragment is still active.
                return ShowPersonalEscapePoolFragment.this.isActive();
            }
        });
    }

    private void loadPoolItems(final String stolenUuid) {
        displayItems.clear();
        absoluteLayout.removeAllViews();
        String url = String.format("%s/mining/steal_gold_list", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        request.addParam("stolen_uuid", stolenUuid);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject json, boolean isSuccessful) {
                // Each reply replaces the views, so overlapping reloads do not draw an entry twice.
                displayItems.clear();
                absoluteLayout.removeAllViews();
                if (isSuccessful) {
                    try {
                        JSONArray items = (JSONArray) json.get("items");
                        if (items != null && items.length() > 0) {
                            for (int loop = 0; loop < items.length(); loop++) {
                                JSONObject item = items.getJSONObject(loop);

                                StealEntry stealEntryItem = new StealEntry();
                                stealEntryItem.id = JsonUtil.getString(item, "id");

                                stealEntryItem.uuid = JsonUtil.getString(item, "uuid");
                                stealEntryItem.gold = JsonUtil.getFloat(item, "gold");
                                stealEntryItem.isCandy = JsonUtil.getInt(item, "is_candy") == 0 ? false : true;

                                displayItems.add(stealEntryItem);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                // The screen width is read once per reply and passed to GoldQipao.placeRandomly
                // for every bubble.
                int screenWidth = getActivity().getWindowManager().getDefaultDisplay().getWidth();
                if (displayItems.size() > 0) {
                    for (int loop = 0; loop < displayItems.size(); ++loop) {

                        StealEntry stealEntryItem = displayItems.get(loop);
                        View view;

                        // Copied into a final local so that each bubble's click handler steals its
                        // own entry. stolenUuid comes from the enclosing method's parameter.
                        final String entryId = stealEntryItem.id;
                        String goldStr = MoneyFormatter.format(stealEntryItem.gold, false);

                        view = GoldQipao.createQipaoView(getActivity(), goldStr, stealEntryItem.isCandy, new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                stealGold(entryId, stolenUuid);
                            }
                        });

                        // The bubble is positioned by placeRandomly first and only then added to
                        // absoluteLayout.
                        GoldQipao.placeRandomly(getActivity(), screenWidth, absoluteLayout, view);
                        absoluteLayout.addView(view);
                    }
                }
            }

            @Override
            public boolean isValid() {
                return ShowPersonalEscapePoolFragment.this.isActive();
            }
        });
    }

    /**
     * On success, fuel figures, the stolen list and the views in absoluteLayout are fetched again.
     */
    private void stealGold(final String id, final String stolenUuid) {
        String url = String.format("%s/mining/steal_gold_action", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        request.addParam("id", id);
        request.addParam("stolen_uuid", stolenUuid);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject json, boolean isSuccessful) {
                if (isSuccessful) {
                    // The toast text comes from HttpRequest2.getErrorMessage, with "成功" passed as
                    // the fallback.
                    msg = HttpRequest2.getErrorMessage(json, msg, "成功");
                    ToastUtil.show(getActivity(), msg);

                    // All three loads are started again so that the figures, the placeholder and
                    // the bubbles reflect the steal. The tapped bubble stays on screen until the
                    // pool reply arrives.
                    loadFuelInfo();

                    loadStolenItems(stolenUuid);
                    loadPoolItems(stolenUuid);

                } else {
                    msg = HttpRequest2.getErrorMessage(json, msg, "未知错误");
                    ToastUtil.show(getActivity(), msg);
                }
            }

            @Override
            public boolean isValid() {
                return ShowPersonalEscapePoolFragment.this.isActive();
            }
        });
    }

    private void loadFuelInfo() {
        // If this request fails, the list stays empty and the three texts keep whatever they
        // showed before.
        fuelList.clear();

        String url = String.format("%s/mining/gold_fuel", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject json, boolean isSuccessful) {

                if (isSuccessful) {

                    try {
                        JSONArray items = (JSONArray) json.get("items");
                        if (items != null && items.length() > 0) {
                            for (int loop = 0; loop < items.length(); loop++) {
                                JSONObject item = items.getJSONObject(loop);

                                FuelEntry fuelEntry = new FuelEntry();
                                fuelEntry.uuid = JsonUtil.getString(item, "uuid");
                                fuelEntry.gold = JsonUtil.getFloat(item, "gold");
                                // Fuel and power are kept as strings and shown verbatim, with "0"
                                // passed as the default argument.
                                fuelEntry.fuel = JsonUtil.getString(item, "fuel", "0");
                                fuelEntry.power = JsonUtil.getString(item, "power", "0");

                                fuelList.add(fuelEntry);

                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                if (fuelList.size() > 0) {
                    // Only the first item is shown. With two items in the reply, the second is
                    // parsed but ignored.
                    FuelEntry fuel = fuelList.get(0);
                    goldText.setText(MoneyFormatter.format(fuel.gold, false));
                    fuelText.setText(fuel.fuel);
                    powerText.setText(fuel.power);
                }

            }

            @Override
            public boolean isValid() {
                return ShowPersonalEscapePoolFragment.this.isActive();
            }
        });
    }

    private void bindViews(View view) {

        buildGoldLayout = (LinearLayout)view.findViewById(R.id.ll_build_gold); 
        ImageView buildGoldImage = view.findViewById(R.id.img_build_gold);
        TextView buildGoldText = view.findViewById(R.id.tv_build_gold);

        // The background must be an AnimationDrawable for the cast below to hold. Starting it
        // makes the placeholder image animate.
        buildGoldImage.setBackgroundResource(R.drawable.animation_qipao_list);
        AnimationDrawable runAnim = (AnimationDrawable)buildGoldImage.getBackground();
        runAnim.start();

        // The layout's text is copied into a builder so JumpingSpans can attach spans to it, and
        // then set back on the same view.
        SpannableStringBuilder spannable = new SpannableStringBuilder(buildGoldText.getText());
        JumpingSpans.createJumpingSpans(spannable, buildGoldText);
        buildGoldText.setText(spannable);

        TextView titleName = (TextView)view.findViewById(R.id.tv_title_name);
        // A null or empty name shows "匿名用户" here and in the personal-name text below.
        if (userName != null && userName.length() > 0) {
            titleName.setText(userName);
        } else {
            titleName.setText("匿名用户");
        }

        TextView tvPersonalName = (TextView) view.findViewById(R.id.tv_personal_name);
        if (userName != null && userName.length() > 0) {
            tvPersonalName.setText(userName);
        } else {
            tvPersonalName.setText("匿名用户");
        }

        TextView tvPersonalGrade = (TextView) view.findViewById(R.id.tv_personal_grade);
        // String concatenation renders a missing grade extra as the text "null".
        tvPersonalGrade.setText("LV ." + userGrade);

        goldText = (TextView) view.findViewById(R.id.tv_home_gold);
        fuelText = (TextView) view.findViewById(R.id.tv_home_fuel);
        powerText = (TextView) view.findViewById(R.id.tv_home_power);

        absoluteLayout = (RelativeLayout) view.findViewById(R.id.ll_absolutelayout);

        // The quit button is the only view wired to this fragment's onClick.
        view.findViewById(R.id.tv_quit_pool).setOnClickListener(this);
    }

    /**
     * The title bar has a back button, an empty title, no right item and no background. onReload
     * rebuilds it the same way.
     */
    private void initTitleBar() {
        TitleBar tb = new TitleBar(getActivity());
        tb.setTitle("");
        tb.showBackButton();
        tb.setRightVisible(false);
        tb.hideBackground();
    }


    @Override
    public void onReload(int type) {
        // The type argument is ignored; the title bar is simply set up again.
        initTitleBar();
    }

    @Override
    public void onClick(View v) {
        // Only the quit button is handled, and it finishes the host activity. Other ids fall
        // through with no effect.
        switch (v.getId()) {
            case R.id.tv_quit_pool: {
                getActivity().finish();
            }
            break;
        }
    }

    /**
     * One entry from a steal_gold_list reply. Its id is what steal_gold_action receives.
     */
    public class StealEntry {
        public String id;

        public String uuid;
        public float gold;
        public boolean isCandy;
    }

    /**
     * One entry from a gold_fuel reply. Gold is formatted by MoneyFormatter, and fuel and power
     * are shown as they are.
     */
    public class FuelEntry {
        public String uuid;
        public float gold;
        public String fuel;
        public String power;
    }

}
