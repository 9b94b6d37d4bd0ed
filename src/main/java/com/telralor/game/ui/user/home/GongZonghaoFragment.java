/*
 * Shows one button that calls the is_add_public endpoint and reports the outcome with a toast.
 * createView inflates the layout and configures the title bar, and bindViews sends the button's
 * clicks to onClick, which starts the request. Nothing is requested until the button is pressed,
 * and each press sends a new request.
 */
package com.telralor.game.ui.user.home;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.wakuang.R;

import org.json.JSONObject;

/**
 * GongZonghaoFragment
 * 功能描述:关注公众号
 */
public class GongZonghaoFragment extends FragmentRoot implements View.OnClickListener {

    @Override
    protected View createView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        View rootView = null;
        if (null == rootView) {
            rootView = inflater.inflate(R.layout.fragment_gong_zonghao, null);
        }
        initTitleBar();
        bindViews(rootView);
        return rootView;
    }

    private void loadPublicStatus() {
        String url = String.format("%s/mining/is_add_public", HttpRequest2.baseUrl);

        HttpRequest2 request = new HttpRequest2(url, 1);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public void onResult(Object tag, String msg, JSONObject rootObject, boolean isSuc) {
                // Only isSuc decides the toast. The response body and msg are not read, so any
                // error text from the server is replaced by the fixed failure message.
                if (isSuc) {
                    ToastUtil.show(getActivity(), "领取成功!");
                } else {
                    ToastUtil.show(getActivity(), "暂未关注公众号不能领取!");
                }
            }

            @Override
            public boolean isValid() {
                // Ties the validity of this callback to the fragment's isActive state.
                return GongZonghaoFragment.this.isActive();
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the button bound in bindViews is handled; any other id falls through to default.
        switch (v.getId()) {
            case R.id.tv_get_suanli:
                loadPublicStatus();
                break;
            default:
                break;
        }
    }

    private void bindViews(View rootView) {
        // The fragment is the listener itself, so clicks arrive in onClick and are told apart by
        // view id.
        rootView.findViewById(R.id.tv_get_suanli).setOnClickListener(this);
    }

    private void initTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("关注微信公众号");
        titleBar.showBackButton();
        titleBar.setRightVisible(false);
    }

    @Override
    public void onReload(int type) {
        // Only the title bar is reapplied.
        initTitleBar();
    }
}
