/*
 * Guide pager shown on first launch: it builds two full-screen image pages plus an inflated last
 * page holding a start control, and shows them in a ViewPager through an adapter over that fixed
 * view list. The current page is saved with the instance state and restored once the activity is
 * created. Tapping the start area or button finishes the host activity and opens the login screen,
 * and two back presses within two seconds exit the app.
 */
package com.telralor.game.launch.welcome;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.telralor.game.GameApp;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.framework.TitleBar;
import com.telralor.game.ui.NewLoginActivity;
import com.telralor.game.wakuang.R;

import java.util.ArrayList;
import java.util.List;

public class WelcomeNavFragment extends FragmentRoot implements CommonFragmentActivity.BackPressListener {

    private static final String KEY_CURRENT_PAGE = "current_page";

    private static final int PAGE_COUNT = 3;

    private View lastPage;
    private Button startButton;
    private RelativeLayout startLayout;
    private List<View> pages;
    private ViewPager viewPager;
    private int[] pageImages;

    /**
     * Index of the inflated last page; with two images it is 2.
     */
    private int lastPageIndex = -1;
    private int currentPage = 0;

    private View rootView;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
    }

    @Override
    public View createView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // Order matters: initData creates the lists initPages fills, and initPages finds
        // startLayout, startButton and viewPager, which setupListeners uses.
        rootView = inflater.inflate(R.layout.fragment_welcome_nav, container, false);

        initData();

        setupTitleBar();

        initPages();

        setupListeners();

        return rootView;
    }

    private void setupTitleBar() {
        TitleBar titleBar = new TitleBar(getActivity());
        titleBar.setTitle("");
        titleBar.setLeftIconVisible(false);
        titleBar.setRightVisible(false);
        titleBar.hideBackground();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {

        super.onSaveInstanceState(outState);

        // Saves the visible page so onActivityCreated can reopen it after recreation; page 0 is
        // used when nothing was saved.
        outState.putInt(KEY_CURRENT_PAGE, viewPager.getCurrentItem());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        int current = 0;
        if (savedInstanceState != null) {
            current = savedInstanceState.getInt(KEY_CURRENT_PAGE);
        }

        setPage(current);
    }

    @Override
    public void onDestroy() {

        // Removes this fragment as the back listener that setupListeners registered.
        setBackPressListener(false, this);

        super.onDestroy();
    }

    @Override
    public void onReload(int status) {

        // Reapplies the blank title bar, and registers for back presses again only when status is
        // SUCCESS.
        setupTitleBar();

        if (status == WelcomeFragment.Result.SUCCESS) {
            setBackPressListener(true, this);
        }
    }

    private void initData() {

        pageImages = new int[] {R.drawable.welcome_nav_new1, R.drawable.welcome_nav_new2};
        pages = new ArrayList<View>();
    }

    private void initPages() {

        ImageView imageView = null;

        // Each image becomes a match-parent ImageView stretched with FIT_XY, in array order.
        for (int i = 0; i < pageImages.length; i++) {
            imageView = new ImageView(getActivity());
            imageView.setImageResource(pageImages[i]);
            imageView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            pages.add(imageView);
        }

        // 最后一页
        lastPage = View.inflate(getActivity(), R.layout.item_welcome_nav_last, null);
        startLayout = lastPage.findViewById(R.id.rela_start);
        startButton = lastPage.findViewById(R.id.game_welcome_start);
        pages.add(lastPage);
        lastPageIndex = pages.size() - 1;

        viewPager = rootView.findViewById(R.id.game_welcome_nav);
    }

    private void setupListeners() {

        startLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterLogin();
            }
        });

        startButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                enterLogin();
            }
        });

        setupAdapter();

        setBackPressListener(true, this);
    }

    private void setupAdapter() {
        // The adapter keeps this same list, so the pages must be complete before this call.
        SelfViewPagerAdapter pageAdapter = new SelfViewPagerAdapter(pages);
        viewPager.setAdapter(pageAdapter);
    }

    private void setPage(int page) {

        viewPager.setCurrentItem(page);
    }

    public class SelfViewPagerAdapter extends PagerAdapter {

        private List<View> views;

        public SelfViewPagerAdapter(List<View> views) {

            this.views = views;
        }

        @Override
        public int getCount() {
            return views.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Adds the stored view for this position instead of building a new one each time a
            // page comes into range.
            container.addView(views.get(position));
            return views.get(position);
        }
    }

    private void enterLogin() {

        // The guide is finished, so back from the login screen does not return here.
        getActivity().finish();

        Intent intent = new Intent(getActivity(), NewLoginActivity.class);
        startActivity(intent);
    }

    private long lastBackPressTime = 0;

    @Override
    public boolean onBackPressed() {

        // Same double-press rule as WelcomeFragment: a press more than 2000 ms after the last
        // recorded one only shows the exit toast and records the time.
        if (System.currentTimeMillis() - lastBackPressTime > 2000) {
            ToastUtil.show(getActivity(), getString(R.string.exitapp_toast));

            lastBackPressTime = System.currentTimeMillis();

        } else {

            getActivity().finish();

            GameApp.exitApp(getActivity());
        }

        return true;
    }

}
