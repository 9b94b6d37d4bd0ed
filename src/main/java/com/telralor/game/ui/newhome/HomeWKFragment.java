/*
 * Drives a mining home screen: the first view creation fires independent HTTP requests for totals,
 * collectable bubbles, banner text, exchange visibility, the gold list and a register link, and
 * each reply fills fields and views of this fragment. Tapping a bubble posts a receive request and
 * then refreshes the totals and gold list. The register link feeds a second request whose reply
 * yields a QR share picture, saved on a background thread; the task button opens its screen only
 * once that picture's path exists. After the first bubble load, a one-time tour is scheduled on
 * handler and walks six views in order.
 */
package com.telralor.game.ui.newhome;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telralor.game.LocalStore;
import com.telralor.game.util.ImageLoader;
import com.telralor.game.util.MoneyFormatter;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.ui.component.ConfirmDialog;
import com.telralor.game.ui.user.effect.GoldQipao;
import com.telralor.game.ui.user.guideview.GuideController;
import com.telralor.game.ui.user.guideview.GuideViewBuilder;
import com.telralor.game.ui.user.home.ExchangeMarketFragment;
import com.telralor.game.ui.user.home.MiningRulerFragment;
import com.telralor.game.ui.user.home.TaskFragment;
import com.telralor.game.ui.user.home.guide.GuideSettest1;
import com.telralor.game.ui.user.home.guide.GuideSettest2;
import com.telralor.game.ui.user.home.guide.GuideSettest3;
import com.telralor.game.ui.user.home.guide.GuideSettest4;
import com.telralor.game.ui.user.home.guide.GuideStep;
import com.telralor.game.ui.user.mine.InviteFriendFragment;
import com.telralor.game.ui.user.widget.JumpingSpans;
import com.telralor.game.ui.user.widget.MyTextview;
import com.telralor.game.ui.user.widget.PopupUtil;
import com.telralor.game.ui.user.widget.QrCodeUtils;
import com.telralor.game.wakuang.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Each list below is shared between a load method and its reply callback: the load clears it when
 * the request starts and the callback appends to it, so the views show only what the latest reply
 * held.
 */
public class HomeWKFragment extends HomePageBase implements View.OnClickListener {
    private View rootView;
    private LinearLayout noticeLayout;
    private MyTextview noticeView;
    private RelativeLayout goldContainer;
    /**
     * Created with the fragment, so it posts to the Looper of the thread that built the fragment;
     * it carries only the delayed tour start.
     */
    private Handler handler = new Handler();
    private List<String> noticeMessages = new ArrayList<>();
    /**
     * Keeps the first-run loads to one batch per fragment instance, even if createView runs again
     * for a new view.
     */
    private boolean initialized = false;
    private LinearLayout goldGuideLayout;
    private LinearLayout fuelGuideLayout;
    private LinearLayout powerGuideLayout;
    private LinearLayout exchangeLayout;
    private LinearLayout goldEmptyLayout;
    private TextView goldText;
    private TextView fuelText;
    private TextView powerText;
    private TextView baodianText;
    private ImageView taskButton;
    private ImageView inviteButton;
    private String registerUrl;
    /**
     * Null until the background save in loadInviteLog finishes; btn_task clicks do nothing while
     * it is null.
     */
    private String sharePicPath;
    private String shareTitle;
    private String shareContent;
    private String shareImage;

    public class GoldItem {
        public String id;
        public String uuid;
        public float gold;
        public boolean isCandy;
    }

    public class FuelItem {
        public String uuid;
        public float gold;
        public String fuel;
        public String power;
    }

    public class RankItem {
        public String label;
        public String text;
        public String link;
        public float amount;
    }

    /**
     * goldList only decides whether the empty hint shows, while guideGoldList drives the bubbles;
     * both are filled from the same gold_list endpoint.
     */
    private ArrayList<GoldItem> goldList = new ArrayList<>();
    private ArrayList<FuelItem> fuelList = new ArrayList<>();
    private ArrayList<RankItem> rankList = new ArrayList<>();
    private ArrayList<GoldItem> guideGoldList = new ArrayList<>();

    // Banner messages are separated by spaces for the scrolling text view
    private String buildNoticeText() {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < noticeMessages.size(); ++i) {
            // Each message gets a trailing run of spaces, so messages "A" and "B" become "A",
            // padding, "B", padding, with padding after the last one too.
            sb.append(noticeMessages.get(i)).append("                                          ");
        }
        return sb.toString();
    }

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        rootView = null;

        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_home_wk, null);
        }

        // Views must be bound before the loads start, because every reply callback writes into
        // these fields.
        bindViews(rootView);

        // Network loading runs once per fragment instance. Later reloads come only through
        // onReload().
        if (!initialized) {
            initialized = true;
            // Only this first batch fetches the register link and, through it, the share picture;
            // onReload does not repeat it.
            loadRegisterUrl();
            loadGoldFuel();
            loadGuideGoldList();
            loadBannerMessages();
            loadExchangeVisibility();
            loadGoldList();
        }

        return rootView;
    }

    @Override
    public void onReload(int type) {
        // Refreshes everything shown on the page, but not the register link or share picture.
        loadBannerMessages();
        loadGoldFuel();
        loadGuideGoldList();
        loadExchangeVisibility();
        loadGoldList();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The first-run tour waits a second after the bubbles; a page gone by then shows none.
        handler.removeCallbacksAndMessages(null);
    }

    private void bindViews(View view) {
        goldEmptyLayout = rootView.findViewById(R.id.ll_build_gold);

        ImageView imgQipao = rootView.findViewById(R.id.img_build_gold);
        TextView tvQipao = rootView.findViewById(R.id.tv_build_gold);
        // The background is set from an animation-list resource, which is what makes the
        // AnimationDrawable cast hold; the frames then loop while the empty hint is visible.
        imgQipao.setBackgroundResource(R.drawable.animation_qipao_list);
        AnimationDrawable anim = (AnimationDrawable) imgQipao.getBackground();
        anim.start();

        SpannableStringBuilder builder = new SpannableStringBuilder(tvQipao.getText());
        // Wraps the hint's existing text in jumping spans, then puts the spanned copy back so the
        // effect shows.
        JumpingSpans.createJumpingSpans(builder, tvQipao);
        tvQipao.setText(builder);

        noticeView = view.findViewById(R.id.tv_recyclerview);
        noticeLayout = view.findViewById(R.id.ll_gonggao);
        goldGuideLayout = view.findViewById(R.id.ll_home_gold_guide);
        fuelGuideLayout = view.findViewById(R.id.ll_home_fuel_guide);
        powerGuideLayout = view.findViewById(R.id.ll_home_suanli_guide);
        goldContainer = view.findViewById(R.id.ll_absolutelayout);

        exchangeLayout = view.findViewById(R.id.ll_exchange);
        exchangeLayout.setOnClickListener(this);

        LinearLayout baodianLayout = view.findViewById(R.id.ll_baodian);
        baodianLayout.setOnClickListener(this);

        baodianText = view.findViewById(R.id.tv_baodian);

        taskButton = view.findViewById(R.id.btn_task);
        taskButton.setOnClickListener(this);

        inviteButton = view.findViewById(R.id.btn_invite_friends);
        inviteButton.setOnClickListener(this);

        goldText = view.findViewById(R.id.tv_home_gold);
        fuelText = view.findViewById(R.id.tv_home_fuel);
        powerText = view.findViewById(R.id.tv_home_power);

        // The fuel guide area doubles as the speed-up button, handled by confirmFuelSpeed through
        // onClick.
        fuelGuideLayout.setOnClickListener(this);
    }

    private void loadGoldFuel() {
        // Cleared before the request, so a failed or empty reply leaves the list empty and the
        // three totals keep their earlier text.
        fuelList.clear();

        String url = String.format("%s/mining/gold_fuel", HttpRequest2.baseUrl);
        HttpRequest2 req = new HttpRequest2(url, 1);
        req.execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject jsonData, boolean isSuccess) {
                if (isSuccess) {
                    try {
                        // JSONObject.get throws JSONException when "items" is missing; the catch
                        // below then keeps whatever items were already added.
                        JSONArray items = (JSONArray) jsonData.get("items");
                        if (items != null && items.length() > 0) {
                            for (int i = 0; i < items.length(); ++i) {
                                JSONObject itemData = items.getJSONObject(i);
                                FuelItem item = new FuelItem();
                                item.uuid = JsonUtil.getString(itemData, "uuid");
                                item.gold = JsonUtil.getFloat(itemData, "gold", 0.0f);
                                item.fuel = JsonUtil.getString(itemData, "fuel", "0");
                                item.power = JsonUtil.getString(itemData, "power", "0");
                                fuelList.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Only the first entry is shown; missing fields fall back to 0 for gold and "0"
                // for fuel and power.
                if (fuelList.size() > 0) {
                    FuelItem item = fuelList.get(0);

                    goldText.setText(MoneyFormatter.format(item.gold, false));
                    fuelText.setText(item.fuel);
                    powerText.setText(item.power);
                }
            }

            @Override
            public boolean isValid() {
                // Ties the callback to the host's isActive state, as every callback in this class
                // does.
                return root.isActive();
            }
        });
    }

    private void loadGoldList() {
        goldList.clear();

        String url = String.format("%s/mining/gold_list", HttpRequest2.baseUrl);
        HttpRequest2 req = new HttpRequest2(url, 1);
        req.execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject jsonData, boolean isSuccess) {
                if (isSuccess) {
                    try {
                        JSONArray items = (JSONArray) jsonData.get("items");
                        if (items != null && items.length() > 0) {
                            for (int i = 0; i < items.length(); ++i) {
                                JSONObject itemData = items.getJSONObject(i);
                                GoldItem item = new GoldItem();
                                item.id = JsonUtil.getString(itemData, "id");
                                item.uuid = JsonUtil.getString(itemData, "uuid");
                                item.gold = JsonUtil.getFloat(itemData, "gold");
                                item.isCandy = JsonUtil.getInt(itemData, "is_candy") != 0;
                                goldList.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // An empty or failed reply shows the animated empty hint; any item hides it.
                if (goldList.size() > 0) {
                    goldEmptyLayout.setVisibility(View.GONE);
                } else {
                    goldEmptyLayout.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public boolean isValid() {
                return root.isActive();
            }
        });
    }

    private void loadGuideGoldList() {
        // The loading indicator is turned off again near the end of the reply callback, on success
        // and failure alike.
        root.showLoading(true, false);
        guideGoldList.clear();
        goldContainer.removeAllViews();

        String url = String.format("%s/mining/gold_list", HttpRequest2.baseUrl);
        HttpRequest2 req = new HttpRequest2(url, 1);
        req.execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject jsonData, boolean isSuccess) {
                // Each reply replaces the bubbles, so overlapping reloads do not place one twice.
                guideGoldList.clear();
                goldContainer.removeAllViews();
                if (isSuccess) {
                    try {
                        JSONArray items = (JSONArray) jsonData.get("items");
                        if (items != null && items.length() > 0) {
                            for (int i = 0; i < items.length(); ++i) {
                                JSONObject itemData = items.getJSONObject(i);
                                GoldItem item = new GoldItem();
                                item.id = JsonUtil.getString(itemData, "id");
                                item.uuid = JsonUtil.getString(itemData, "uuid");
                                item.gold = JsonUtil.getFloat(itemData, "gold");
                                item.isCandy = JsonUtil.getInt(itemData, "is_candy") != 0;
                                guideGoldList.add(item);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // Screen width in pixels serves as the horizontal bound passed to the random
                // placement of each bubble.
                int panelWidth = root.getActivity().getWindowManager().getDefaultDisplay().getWidth();

                if (guideGoldList.size() > 0) {
                    for (int i = 0; i < guideGoldList.size(); i++) {
                        GoldItem item = guideGoldList.get(i);
                        // Copied to a final local so each bubble's listener keeps the id of its
                        // own item, not the loop's last.
                        final String id = item.id;
                        String gold = MoneyFormatter.format(item.gold, false);

                        View qipaoView = GoldQipao.createQipaoView(getActivity(), gold, item.isCandy, new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                receiveGold(id);
                            }
                        });

                        // The position is set on the bubble before it is added, so it appears in
                        // place straight away.
                        GoldQipao.placeRandomly(getActivity(), panelWidth, goldContainer, qipaoView);
                        goldContainer.addView(qipaoView);
                    }
                }

                root.showLoading(false, false);

                // The first-use guide is shown only once
                String shownFlag = LocalStore.get("has_show_first_guide");
                // Any stored value other than null or "0" counts as already shown.
                boolean needGuide = shownFlag == null || shownFlag.equals("0") ? true : false;

                if (needGuide) {
                    // The flag is stored before the one-second delay, so a page destroyed within
                    // that second, whose tour onDestroy cancels, never schedules the tour again.
                    LocalStore.put("has_show_first_guide", "1");
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            showGuide(0);
                        }
                    }, 1000);
                }
            }

            @Override
            public boolean isValid() {
                return root.isActive();
            }
        });
    }

    /**
     * Claims one bubble by its server id; a failed claim changes nothing on screen.
     */
    private void receiveGold(String id) {
        String url = String.format("%s/mining/user_receive_gold", HttpRequest2.baseUrl);
        HttpRequest2 req = new HttpRequest2(url, 1);
        req.addParam("id", id);
        req.execute(
                new HttpRequest2.ApiCallback() {
                    @Override
                    public void onResult(Object tag, String msg, JSONObject jsonData, boolean isSuccess) {
                        if (isSuccess) {
                            // A successful claim reloads the totals and the gold list that drives
                            // the empty hint; bubbles are rebuilt only by loadGuideGoldList.
                            loadGoldFuel();
                            loadGoldList();
                        }
                    }

                    @Override
                    public boolean isValid() {
                        return root.isActive();
                    }
                }
        );
    }

    private void loadBannerMessages() {
        // Cleared before the request and again when the reply comes, so insertion at index i below
        // lands at the end and keeps server order.
        noticeMessages.clear();

        String url = String.format("%s/mining/banner_msg", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject jsonData, boolean isSuccess) {
                noticeMessages.clear();
                if (isSuccess) {
                    try {
                        JSONArray itemArray = (JSONArray) jsonData.get("items");
                        if (itemArray != null && itemArray.length() > 0) {
                            for (int i = 0; i < itemArray.length(); ++i) {
                                JSONObject itemObj = itemArray.getJSONObject(i);
                                String content = JsonUtil.getString(itemObj, "content");

                                noticeMessages.add(i, content);
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }

                // With no messages the scroller is blanked instead of keeping old text.
                if (noticeMessages.size() > 0) {
                    noticeView.setText(buildNoticeText());
                } else {
                    noticeView.setText("");
                }
            }

            @Override
            public boolean isValid() {
                return root.isActive();
            }
        });
    }

    private void loadExchangeVisibility() {
        String url = String.format("%s/mining/is_exchange_show", HttpRequest2.baseUrl);
        HttpRequest2 req = new HttpRequest2(url, 1);
        req.execute(
                new HttpRequest2.ApiCallback() {
                    @Override
                    public void onResult(Object tag, String msg, JSONObject jsonData, boolean isSuccess) {
                        if (isSuccess) {
                            String check = JsonUtil.getString(jsonData, "is_show");
                            // "0" hides the exchange entry but keeps its space in the layout; "1"
                            // shows it; any other value or a failed request leaves its visibility
                            // unchanged.
                            if (check.equals("0")) {
                                exchangeLayout.setVisibility(View.INVISIBLE);
                            } else if (check.equals("1")){
                                exchangeLayout.setVisibility(View.VISIBLE);
                            }
                        }
                    }

                    @Override
                    public boolean isValid() {
                        return root.isActive();
                    }
                }
        );
    }

    @Override
    public void onClick(View v) {
        // Dispatches by view id; every listener set in bindViews lands here.
        switch (v.getId()) {
            case R.id.ll_home_fuel_guide:
                confirmFuelSpeed();
                break;
            case R.id.ll_exchange:
                CommonFragmentActivity.startFragment(root.getActivity(), ExchangeMarketFragment.class.getName());
                break;
            case R.id.ll_baodian:
                CommonFragmentActivity.startFragment(root.getActivity(), MiningRulerFragment.class.getName());
                break;
            case R.id.btn_task:
                // The task screen needs the saved share picture path as an extra, so a tap before
                // the background save finishes is ignored.
                if (sharePicPath != null) {
                    Intent intent = CommonFragmentActivity.createIntent(root.getActivity(), TaskFragment.class.getName());
                    intent.putExtra(TaskFragment.imgPathKey, sharePicPath);
                    root.startActivity(intent);
                }
                break;
            case R.id.btn_invite_friends:
                CommonFragmentActivity.startFragment(root.getActivity(), InviteFriendFragment.class.getName());
                break;
        }
    }

    private void loadRegisterUrl() {
        String url = String.format("%s/Mining/get_register_url", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject jsonData, boolean isSuccess) {
                if (isSuccess) {
                    // The register url is kept in a field because loadInviteLog sends it as a
                    // parameter; calling that method earlier would send null.
                    registerUrl = JsonUtil.getString(jsonData, "url");

                    loadInviteLog();
                } else {
                    // Shows the server's error text, or the given fallback when the reply has
                    // none.
                    ToastUtil.show(root.getActivity(), HttpRequest2.getErrorMessage(jsonData, msg, "未知错误"));
                }
            }

            @Override
            public boolean isValid() {
                return root.isActive();
            }
        });
    }

    private void loadInviteLog() {
        String url = String.format("%s/mining/add_friend", HttpRequest2.baseUrl);
        HttpRequest2 request = new HttpRequest2(url, 1);
        // Type "1" travels with the register url; the reply supplies the link encoded in the QR
        // code plus the share title, content and image.
        request.addParam("url", registerUrl);
        request.addParam("type", "1");
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject jsonData, boolean isSuccess) {
                if (isSuccess) {
                    String shareText = JsonUtil.getString(jsonData, "url");
                    shareTitle = JsonUtil.getString(jsonData, "title");
                    shareContent = JsonUtil.getString(jsonData, "content");
                    shareImage = JsonUtil.getString(jsonData, "image");

                    Context context = root.getContext();
                    View contentView = LayoutInflater.from(context).inflate(R.layout.share_news_popwnd, null, false);
                    ImageView shareCodeImage = contentView.findViewById(R.id.iv_two_code);
                    // Builds a 500-pixel QR code of the returned url with the launcher icon as its
                    // centre logo.
                    Bitmap qrBitmap = QrCodeUtils.createQrCodeWithLogoOfSize(shareText, 500, BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher));
                    shareCodeImage.setImageBitmap(qrBitmap);

                    DisplayMetrics dm = new DisplayMetrics();
                    root.getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
                    // Measures and lays out the share view at full screen size without showing it,
                    // so it can be drawn into an image afterwards.
                    PopupUtil.layoutView(contentView, dm.widthPixels, dm.heightPixels);
                    final LinearLayout sharePic = (LinearLayout) contentView.findViewById(R.id.ll_sharePic);
                    // Render the share picture off the UI thread
                    Thread thread = new Thread() {
                        @Override
                        public void run() {
                            // The saved file path is written from this background thread; onClick
                            // reads it on the UI thread.
                            sharePicPath = PopupUtil.saveViewToImage(sharePic, "wkb");
                        }
                    };
                    thread.start();
                } else {
                    ToastUtil.show(root.getActivity(), HttpRequest2.getErrorMessage(jsonData, msg, "未知错误"));
                }
            }

            @Override
            public boolean isValid() {
                return root.isActive();
            }
        });
    }

    private void confirmFuelSpeed() {
        // The request is sent only after the user confirms; cancelling does nothing.
        new ConfirmDialog(root.getActivity(), "是否使用电力加速？", new ConfirmDialog.ConfirmCallback() {
            @Override
            public void onConfirm() {
                String url = HttpRequest2.baseUrl + "/mining/use_fuel_speed";
                HttpRequest2 req = new HttpRequest2(url, 1);
                req.execute(
                        new HttpRequest2.ApiCallback() {
                            @Override
                            public void onResult(Object tag, String msg, JSONObject jsonData, boolean isSuccess) {
                                if (isSuccess) {
                                    // On success the server message, or the fallback, is toasted,
                                    // then the totals are reloaded to show the new fuel and power.
                                    ToastUtil.show(root.getActivity(), HttpRequest2.getErrorMessage(jsonData, msg, "成功"));
                                    loadGoldFuel();
                                } else {
                                    ToastUtil.show(root.getActivity(), HttpRequest2.getErrorMessage(jsonData, msg, "未知错误"));
                                }
                            }

                            @Override
                            public boolean isValid() {
                                return root.isActive();
                            }
                        }
                );
            }

            @Override
            public void onCancel() {
            }
        }).show(rootView);
    }

    /**
     * Adapts the banner library's loader to the app's ImageLoader; each path must be a String or
     * the cast throws ClassCastException.
     */
    public class BannerImageLoader extends com.youth.banner.loader.ImageLoader {
        @Override
        public void displayImage(Context context, Object path, ImageView imageView) {
            ImageLoader.load((String) path, imageView, false);
        }
    }


    /**
     * Shows tour step index over its target view and, when dismissed, recurses to the next step,
     * so the six steps run one after another.
     */
    private void showGuide(final int index) {
        // showViews, texts and guideClasses are parallel arrays of six entries; step i uses element
        // i of each. Keep them the same length when editing.
        View[] showViews = new View[] {
                goldGuideLayout,
                fuelGuideLayout,
                powerGuideLayout,
                baodianText,
                taskButton,
                inviteButton};

        String[] texts = new String[] {
                "矿工的日常就是挖矿，BIYU可以用于参加活动，还可以有各种各样你想不到的好处！",
                "合理运用燃料可以让挖矿更加事半功倍！",
                "算力越多，挖到的BIYU就越多，多做一些任务吧！",
                "矿工宝典教你轻松玩转挖矿宝！",
                "想要更多算力？点我点我！",
                "事不宜迟！赶快带上你的朋友一起玩耍！"};

        Class[] guideClasses = new Class[] {
                GuideSettest1.class,
                GuideSettest1.class,
                GuideSettest1.class,
                GuideSettest2.class,
                GuideSettest3.class,
                GuideSettest4.class};

        // Ends the tour: dismissing step 5 calls showGuide(6), which returns here.
        if (index >= showViews.length) {
            return;
        }

        GuideStep guideStep;
        try {
            // A fresh step object is built by reflection for each call; if that fails the error is
            // logged and the tour stops at this step.
            guideStep = (GuideStep)guideClasses[index].newInstance();
            guideStep.setText(texts[index]);
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        GuideViewBuilder builder = new GuideViewBuilder();
        // Dims the screen at alpha 180 out of 255 and cuts a rounded highlight with corner 50 and
        // 10 of padding on each side around the target; outside taps do not reach the page.
        builder.setTargetView(showViews[index]).setAlpha(180).setHighlightStyle(0).
                setHighlightCorner(50).setHighlightPaddingLeft(10).setHighlightPaddingTop(10).setHighlightPaddingRight(10).setHighlightPaddingBottom(10).setOverlayTarget(false).setOutsideTouchable(false);
        builder.setListener(new GuideViewBuilder.GuideListener() {
            @Override
            public void onShown() {

            }

            @Override
            public void onDismiss() {
                // Continue with the next guide step
                showGuide(index + 1);
            }
        });
        builder.addStep(guideStep);
        GuideController controller = builder.build();
        // Cancelable, so the user can close a step early, which still fires onDismiss and moves to
        // the next step.
        controller.setCancelable(true);
        controller.show(root.getActivity());
    }
}
