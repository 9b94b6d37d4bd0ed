/*
 * Shows one wallet coin's detail screen (logo, name and amount) from a WalletItem passed in
 * through setCoinInfo. When the coin title is "BIYU", the screen also shows a buyback panel, picks
 * the matching title and requests buyback info from the server, then fills the panel's labels from
 * the JSON reply. setCoinInfo must run before the view is created, because createView, initViews
 * and initTitleBar all read coinInfo.title. The ll_tibi_show row and tv_coin_huigou only show a
 * toast.
 */
package com.telralor.game.ui.user.mine;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.ui.component.RoundImageView;
import com.telralor.game.ui.user.widget.ShadowLayout;
import com.telralor.game.util.ImageLoader;
import com.telralor.game.wakuang.R;

import org.json.JSONObject;

public class WalletDetailFragment extends FragmentRoot implements View.OnClickListener {
    /**
     * Inflated once and reused by later createView calls. showBuybackInfo also looks up its labels
     * here when the reply arrives.
     */
    View rootView;
    private MyWalletFragment.WalletItem coinInfo;

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            // Inflated without a parent, so the layout root's params are not resolved against any
            // container.
            rootView = inflater.inflate(R.layout.fragment_wallet_detail, null);
        }
        initTitleBar();
        initViews(rootView);
        // Only the "BIYU" coin triggers the buyback request, and other coins never reach
        // loadBuybackInfo.
        if (coinInfo.title.equals("BIYU")) {
            loadBuybackInfo();
        }
        return rootView;
    }

    private void initViews(View rootView) {
        LinearLayout llShowHuigou = (LinearLayout)rootView.findViewById(R.id.ll_show_huigou);
        ShadowLayout huigouShadow = (ShadowLayout)rootView.findViewById(R.id.shadow_huigou);
        TextView tvHuigou = (TextView)rootView.findViewById(R.id.tv_coin_huigou);
        tvHuigou.setOnClickListener(this);

        // This name check must match those in createView and initTitleBar, so the panel,
        // title and request stay in step.
        if (coinInfo.title.equals("BIYU")) {
            llShowHuigou.setVisibility(View.VISIBLE);
            huigouShadow.setVisibility(View.VISIBLE);
        } else {
            llShowHuigou.setVisibility(View.GONE);
            huigouShadow.setVisibility(View.GONE);
        }

        LinearLayout llTibiTitle = (LinearLayout)rootView.findViewById(R.id.ll_tibi_show);
        llTibiTitle.setOnClickListener(this);

        RoundImageView coinPic = (RoundImageView) rootView.findViewById(R.id.img_show_coin_pic);
        TextView tvCoinName = (TextView) rootView.findViewById(R.id.tv_show_coin_name);
        TextView tvCoinNum = (TextView) rootView.findViewById(R.id.tv_show_coin_num);

        tvCoinName.setText(coinInfo.title);
        tvCoinNum.setText(coinInfo.gold);
        // A null or empty logo falls back to the bundled placeholder picture instead of loading an
        // empty URL.
        if (coinInfo.logo != null && coinInfo.logo.length() > 0) {
            ImageLoader.load(coinInfo.logo, coinPic, false);
        } else {
            coinPic.setImageResource(R.drawable.pictures_no);
        }
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        // Uses the same coin check as the panel: "BIYU" gets the first title and every other coin
        // the second.
        if (coinInfo.title.equals("BIYU")) {
            titleBar.setTitle("回购");
        } else {
            titleBar.setTitle("提币");
        }
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onReload(int type) {
        initTitleBar();
    }

    @Override
    public void onClick(View v) {
        // Both clickable views show the same toast and do nothing else.
        switch (v.getId()){
            case R.id.ll_tibi_show:
                ToastUtil.show(getContext(), "此功能尚未开通，敬请期待!");
                break;
            case R.id.tv_coin_huigou:
                ToastUtil.show(getContext(), "此功能尚未开通，敬请期待!");
                break;
        }
    }

    /**
     * Must receive a non-null item before the view is created, or createView fails on
     * coinInfo.title.
     */
    public void setCoinInfo(MyWalletFragment.WalletItem coinInfo){
        this.coinInfo = coinInfo;
    }

    private void loadBuybackInfo() {
        // The endpoint is built from HttpRequest2.baseUrl. A failed call shows a toast and leaves
        // the panel labels at their layout text.
        String url = HttpRequest2.baseUrl + "/mining/get_coin_shougou_info";
        HttpRequest2 req = new HttpRequest2(url, 0);
        req.execute(new HttpRequest2.ApiCallback() {
            @Override
            public boolean isValid() {
                // The callback is tied to isActive, so a result arriving after the fragment is gone
                // can be ignored.
                return WalletDetailFragment.this.isActive();
            }

            @Override
            public void onResult(Object userData, String strRet, JSONObject jsonRet, boolean apiOK) {
                if (apiOK) {
                    showBuybackInfo(jsonRet);
                } else {
                    ToastUtil.show(getContext(), "数据错误!");
                }
            }
        });

    }

    private void showBuybackInfo(JSONObject jsonObj) {
        // Each of the five fields defaults to an empty string when missing, so a partial reply
        // still fills every label with just its prefix.
        String str = JsonUtil.getString(jsonObj, "expire", "");
        TextView tvExpire = (TextView)this.rootView.findViewById(R.id.tv_expire);
        tvExpire.setText("截止时间：" + str);

        str = JsonUtil.getString(jsonObj, "condition", "");
        TextView tvCondition = (TextView)this.rootView.findViewById(R.id.tv_condition);
        tvCondition.setText("回购条件：" + str);

        str = JsonUtil.getString(jsonObj, "amount", "");
        TextView tvAmount = (TextView)this.rootView.findViewById(R.id.tv_amount);
        tvAmount.setText("回购数量：" + str);

        str = JsonUtil.getString(jsonObj, "ratio", "");
        TextView tvRatio = (TextView)this.rootView.findViewById(R.id.tv_ratio);
        tvRatio.setText("回购比例：" + str);

        str = JsonUtil.getString(jsonObj, "coin_type", "");
        TextView tvCoinType = (TextView)this.rootView.findViewById(R.id.tv_coin_type);
        tvCoinType.setText("兑换货币：" + str);
    }
}
