/*
 * Runs the home screen: a four-page ViewPager under a tab indicator, with header buttons for
 * customer service, the group, messages and pool creation. On the first onSelected it requests the
 * image groups and wires the views; later calls reload the page in view through onRefresh.
 * selectPage keeps the tab indicator, the pager, currentPage and the header title and buttons in
 * step, whether the change comes from a swipe, a tab tap or the escape button. Pages are built
 * lazily by getPageFragment and cached in pages, where onRefresh finds them. saveBitmap writes a
 * JPEG to external storage and asks the media scanner to index it.
 */
package com.telralor.game.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telralor.game.account.UserManager;
import com.telralor.game.logic.user.AccountInfo;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.chongnengbase.ui.TabIndicator.TabIndicatorView;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.framework.BaseFragment;
import com.telralor.game.framework.CommonFragmentActivity;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.ui.component.LineLinearLayout;
import com.telralor.game.ui.newhome.HomeEscapeFragment;
import com.telralor.game.ui.newhome.HomeMiningPoolFragment;
import com.telralor.game.ui.newhome.HomePageBase;
import com.telralor.game.ui.newhome.HomeRankingListFragment;
import com.telralor.game.ui.newhome.HomeWKFragment;
import com.telralor.game.ui.user.home.SystemMessagesConversationsFragment;
import com.telralor.game.ui.user.mine.CustomerServiceFragment;
import com.telralor.game.ui.user.miningpool.CreatMiningPoolFragment;
import com.telralor.game.wakuang.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewHomeFragment extends BaseFragment implements View.OnClickListener {
	/**
	 * Indexed by page position, the same numbering as the PAGE_ constants; getPageTitle reads it,
	 * while selectPage sets the header title with its own literals.
	 */
	private final static String[] TAB_TITLES = { "挖矿", "盗宝", "财富榜", "矿池" };
	/**
	 * Selector drawables indexed by tab position, so calling setSelected on the tab image switches
	 * its look.
	 */
	private final static int[] TAB_ICONS = { R.drawable.tab_child_home_wk_selector, R.drawable.tab_child_home_daobao_selector, R.drawable.tab_child_home_ranking_selector,
			R.drawable.tab_child_home_pool_selector };

	private View rootView;
	private TabIndicatorView tabIndicator;
	private ViewPager viewPager;
	private LinearLayout qunzuLayout;
	private TextView titleText;
	private LinearLayout addPoolLayout, escapeLayout, messageLayout;
	private ImageView tipsImage, qrImage;
	/**
	 * Account object cached in initViews; loadUserTips writes the new userTips value back into
	 * this same object.
	 */
	private AccountInfo userInfo;
	private HomePagerAdapter pagerAdapter;
	/**
	 * saveDialog is built by showSaveDialog; both dialogs must exist before their close, save or
	 * cancel views are clicked, because onClick dismisses them without a null check.
	 */
	private Dialog qunzuDialog, saveDialog;

	@Override
	public void onSelected() {
		// Only the first show loads the image groups and wires the views. Later shows go to
		// onRefresh, which reloads the page shown.
		if (false == this.initialized) {
			this.initialized = true;
			loadImageGroups();
			initViews();
		} else {
			onRefresh(0);
		}
	}

	public NewHomeFragment(FragmentRoot root) {
		super(root);
		// Inflating here gives rootView a value before onSelected calls initViews, which looks up
		// every view inside it.
		this.createView();
	}

	@Override
	public View createView() {
		// 加载Layout
		if (rootView == null) {
			rootView = LayoutInflater.from(fragmentRoot.getActivity()).inflate(R.layout.fragment_new_home_pager, null);
		}
		return rootView;
	}

	@Override
	public void onRefresh(int flag) {
		// A slot stays null until the pager asks for that page, and a page may exist before its
		// view does; in either case the refresh is skipped.
		if (this.pages[this.currentPage] != null && this.pages[this.currentPage].getView() != null) {
			this.pages[this.currentPage].onReload(flag);
		}
	}

	private boolean initialized = false;
	/**
	 * Starts at 0, so the mining page is the first one shown; onRefresh uses it to choose the page
	 * to reload.
	 */
	int currentPage = 0;

	private void initViews() {
		LinearLayout kefuLayout = (LinearLayout) rootView.findViewById(R.id.ll_kefu_home);
		qunzuLayout = (LinearLayout) rootView.findViewById(R.id.ll_qunzu_home);
		kefuLayout.setOnClickListener(this);
		qunzuLayout.setOnClickListener(this);
		titleText = (TextView) rootView.findViewById(R.id.tv_home_big_title);

		this.addPoolLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_home_add_pool);
		this.addPoolLayout.setOnClickListener(this);
		this.escapeLayout = (LinearLayout) this.rootView.findViewById(R.id.ll_home_reflush_escape);
		this.escapeLayout.setOnClickListener(this);

		messageLayout = (LinearLayout) rootView.findViewById(R.id.tv_message);
		messageLayout.setOnClickListener(this);

		tipsImage = (ImageView) rootView.findViewById(R.id.img_show_tips);
		this.userInfo = UserManager.getInstance().getAccountInfo();

		// "2" shows the tips dot, any other non-empty value hides it, and a null or empty value
		// leaves the visibility set by the layout.
		if (userInfo.userTips != null && userInfo.userTips.length() > 0) {
			if (userInfo.userTips.equals("2")) { // 2代表有消息提醒
				tipsImage.setVisibility(View.VISIBLE);
			} else {
				tipsImage.setVisibility(View.INVISIBLE);// 不显示消息提醒
			}
		}

		// 创建Tab切换
		this.tabIndicator = (TabIndicatorView) this.rootView.findViewById(R.id.tab_indicator);

		HomeTabAdapter tabAdapter = new HomeTabAdapter();
		tabIndicator.setTabViewAdapter(tabAdapter);

		// 初始化Pager
		this.viewPager = (ViewPager) this.rootView.findViewById(R.id.home_pager);
		// The pages are added through fragmentRoot's fragment manager, not a child manager of this
		// class.
		this.pagerAdapter = new HomePagerAdapter(fragmentRoot.getFragmentManager());
		// All four pages stay alive, so a page shown again keeps the data it loaded.
		viewPager.setOffscreenPageLimit(PAGE_COUNT);
		viewPager.setAdapter(this.pagerAdapter);
		// Swipes go through selectPage, so the tab, title and header buttons follow the pager.
		viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(int position) {
				selectPage(position);
			}

			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});

		// Applies the title and button state for the starting page, since no page-change event
		// fires for it.
		this.selectPage(currentPage);

	}

	@Override
	public void onClick(View v) {
		// Header views and the views inside both dialogs register this object as their listener,
		// so one switch on the id handles all of them.
		switch (v.getId()) {
		case R.id.ll_kefu_home:
			// 打开客服页面
			CustomerServiceFragment.openService(fragmentRoot.getActivity(), fragmentRoot);
			break;
		case R.id.tv_message:
			// 打开消息页面
			this.loadUserTips();
			CommonFragmentActivity.startFragment(fragmentRoot.getActivity(), SystemMessagesConversationsFragment.class.getName());
			break;
		case R.id.ll_qunzu_home:
			// 打开群组
			openQunzuGroup();
			break;
		case R.id.ll_close_qunzu_dialog:
			this.qunzuDialog.dismiss();
			break;
		case R.id.ll_home_add_pool:	
			this.openCreatePool();
			break;
		case R.id.ll_home_reflush_escape:
			this.selectPage(1);
			break;
		case R.id.ll_save_pic:
			// The cast holds only if qrImage currently shows a BitmapDrawable.
			BitmapDrawable drawable = (BitmapDrawable) this.qrImage.getDrawable();  
		    Bitmap bitmap = drawable.getBitmap();  
		    //保存至SDCard
		    // saveBitmap catches its own I/O errors and tells whether the file was written.
		    if (NewHomeFragment.saveBitmap(fragmentRoot.getContext(), bitmap)) {
				ToastUtil.show(fragmentRoot.getContext(), "保存成功");
			}
			// The dialog closes whether or not the save worked; only a successful save shows the
			// toast.
			this.saveDialog.dismiss();
			break;
		case R.id.ll_cancle:
			this.saveDialog.dismiss();
			break;
		default:
			break;
		}
	}
	
	/**
	 * 将bitmap保存为图片，更新到相册
	 */
	  public static boolean saveBitmap(Context context, Bitmap bitmap) {  
	        // If the directory cannot be created, the FileOutputStream below fails with
	        // FileNotFoundException and the method returns false.
	        File sdCardDir = Environment.getExternalStorageDirectory();  
	        File fileDir = new File(sdCardDir, "挖矿宝");  
	        if (!fileDir.exists()) {//目录不存在时创建  
	            fileDir.mkdirs();  
	        }  
	        // Named after the current time in milliseconds, so saves made in different
	        // milliseconds do not overwrite each other.
	        File filePic = new File(fileDir, System.currentTimeMillis() + ".jpg");  
	        try {  
	            FileOutputStream fos = new FileOutputStream(filePic);  
	            //写入到文件  
	            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);  
	            fos.flush();  
	            fos.close();  
	        } catch (FileNotFoundException e) {  
	            e.printStackTrace();  
	            return false;
	        } catch (IOException e) {  
	            e.printStackTrace();  
	            return false;
	        }//保存完为图片，更新到图库  
	        // Reached only after the write and close succeed, so the scanner is never asked about
	        // a file that failed.
	        scanMediaFile(filePic, context);  
	        return true;
	    }  

	private static void scanMediaFile(File file, Context context) {  
        Intent intent = new Intent();  
        // The ACTION_MEDIA_SCANNER_SCAN_FILE broadcast asks the media scanner to index this one
        // file, so the gallery lists it.
        intent.setAction(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE);  
        Uri uri = Uri.fromFile(file);  
        intent.setData(uri); //设置地址  
        context.sendBroadcast(intent);  
    }

	/**
	 * 打开群组
	 */
	private void openQunzuGroup() {
		CustomerServiceFragment.openGroup(fragmentRoot.getActivity(), fragmentRoot);
	}
	
	private void showSaveDialog() {
		saveDialog = new Dialog(fragmentRoot.getContext(), R.style.BottomDialog);
		View contentView = LayoutInflater.from(fragmentRoot.getContext()).inflate(R.layout.dialog_choose_zxing_save, null);
		LineLinearLayout saveLayout = contentView.findViewById(R.id.ll_save_pic);
		LineLinearLayout cancelLayout = contentView.findViewById(R.id.ll_cancle);
		saveLayout.setOnClickListener(this);
		cancelLayout.setOnClickListener(this);
		
		saveDialog.setContentView(contentView);
		// This has to follow setContentView: the view was inflated with a null parent and has no
		// layout params until the dialog attaches it.
		ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) contentView.getLayoutParams();
		// Stretches the sheet to the full screen width; together with bottom gravity it sits along
		// the bottom edge.
		layoutParams.width = fragmentRoot.getResources().getDisplayMetrics().widthPixels;
		contentView.setLayoutParams(layoutParams);
		saveDialog.getWindow().setGravity(Gravity.BOTTOM);
		saveDialog.getWindow().setWindowAnimations(R.style.BottomDialog_Animation);
		saveDialog.show();
	}
	
	/**
	 * 打开创建矿池
	 */
	private void openCreatePool() {
		// Asks the server whether the current user may create a mining pool.
		final String httpUrl = String.format("%s/mining/is_create_mining_pool", HttpRequest2.baseUrl);
		new HttpRequest2(httpUrl, 1).execute(new HttpRequest2.ApiCallback() {
			private String status;
			@Override
			public void onResult(Object tag, String msg, JSONObject root, boolean succ) {
				if (succ) {
					this.status = JsonUtil.getString(root, "status");
				} else {
					this.status = JsonUtil.getString(root, "status");
				}
				
				// status：1可创建，0不可创建
				if (status.equals("1")) {
					CommonFragmentActivity.startFragment(fragmentRoot.getActivity(), CreatMiningPoolFragment.class.getName());
				} else if (status.equals("0")) {
					ToastUtil.show(fragmentRoot.getContext(), "用户未达到要求不能创建矿池！");
				}
			}

			@Override
			public boolean isValid() {
				// Reports whether fragmentRoot is still active.
				return fragmentRoot.isActive();
			}
		});
	}
	
	/**
	 * 消息提醒
	 */
	private void loadUserTips() {
		final String httpUrl = String.format("%s/mining/user_tips", HttpRequest2.baseUrl);
		new HttpRequest2(httpUrl, 1).execute(new HttpRequest2.ApiCallback() {
			@Override
			public void onResult(Object tag, String msg, JSONObject root, boolean succ) {
				if (succ) {
					// 2代表有消息提醒
					userInfo.userTips = JsonUtil.getString(root,"user_tips");
					
					if (userInfo.userTips.equals("2")) {
						tipsImage.setVisibility(View.VISIBLE);
					} else {
						tipsImage.setVisibility(View.INVISIBLE);
					}
				}
			}

			@Override
			public boolean isValid() {
				return fragmentRoot.isActive();
			}
		});
	}

	/**
	 * Positions shared by the pager, the tab indicator, TAB_TITLES, TAB_ICONS and the pages array.
	 */
	private final int PAGE_WK = 0;
	private final int PAGE_ESCAPE = 1;
	private final int PAGE_RANKING = 2;
	private final int PAGE_POOL = 3;
	/**
	 * Sizes the pages array and gives the item count for both adapters and the offscreen page
	 * limit.
	 */
	private final int PAGE_COUNT = 4;
	/**
	 * Cache of page fragments, filled by getPageFragment.
	 */
	HomePageBase[] pages = new HomePageBase[PAGE_COUNT];

	private void selectPage(int i) {
		tabIndicator.setCurrentTab(i, false);
		this.viewPager.setCurrentItem(i);
		// Set after the pager moves, so onRefresh reloads the page now in view.
		this.currentPage = i;

		// titleText, addPoolLayout, escapeLayout
		switch (i) {
		case PAGE_WK:
			this.addPoolLayout.setVisibility(View.GONE);
			this.escapeLayout.setVisibility(View.GONE);
			this.titleText.setText("挖矿");
			break;
		case PAGE_ESCAPE:
			this.addPoolLayout.setVisibility(View.GONE);
			this.escapeLayout.setVisibility(View.GONE);
			this.titleText.setText("盗宝");
			break;
		case PAGE_RANKING:
			this.addPoolLayout.setVisibility(View.GONE);
			this.escapeLayout.setVisibility(View.GONE);
			this.titleText.setText("财富榜");
			break;
		case PAGE_POOL:
			// The pool page is the only one that shows the create-pool button; the escape button
			// stays hidden on all four pages.
			this.addPoolLayout.setVisibility(View.VISIBLE);
			this.escapeLayout.setVisibility(View.GONE);
			this.titleText.setText("矿池");
			break;
		default:
			break;
		}
	}

	/**
	 * The adapter calls getItem when it needs a page; getPageFragment returns the cached instance
	 * when one exists.
	 */
	class HomePagerAdapter extends FragmentStatePagerAdapter {

		public HomePagerAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int index) {
			return getPageFragment(index);
		}

		@Override
		public int getCount() {
			return NewHomeFragment.this.PAGE_COUNT;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			return TAB_TITLES[position];
		}

	}

	/**
	 * Creates the page for index i on first use and caches it, then sets its root and index on
	 * every call. Only 0 to 3 are valid; any other index reaches the default branch and throws
	 * ArrayIndexOutOfBoundsException at the pages access.
	 */
	HomePageBase getPageFragment(int i) {
		switch (i) {
		case PAGE_WK:
			if (this.pages[i] == null) {
				this.pages[i] = new HomeWKFragment();
			}
			break;
		case PAGE_ESCAPE:
			if (this.pages[i] == null) {
				this.pages[i] = new HomeEscapeFragment();
			}
			break;
		case PAGE_RANKING:
			if (this.pages[i] == null) {
				this.pages[i] = new HomeRankingListFragment();
			}
			break;
		case PAGE_POOL:
			if (this.pages[i] == null) {
				this.pages[i] = new HomeMiningPoolFragment();
			}
			break;
		default:
			break;
		}

		this.pages[i].setRoot(this.fragmentRoot);
		this.pages[i].setPageIndex(i);

		return this.pages[i];
	}

	/**
	 * Supplies the four tab views; a tab tap goes to selectPage, which moves the pager and the
	 * header too.
	 */
	class HomeTabAdapter extends TabIndicatorView.TabViewAdapter {
		public HomeTabAdapter() {
			this.setSelectable(true);
		}

		@Override
		public View createTabView(LayoutInflater inflater, ViewGroup parent) {
			return inflater.inflate(R.layout.home_item_wk_tab, parent, false);
		}

		@Override
		public void bindTabView(View view, int position) {
			ImageView tabImage = view.findViewById(R.id.ChildHomePageTab);
			for (int i = 0; i < TAB_ICONS.length; i++) {
				tabImage.setImageResource(TAB_ICONS[position]);
			}

			// 设置选中状态
			boolean selected = (position == this.getSelectedIndex());
			if (selected) {
				tabImage.setSelected(true);
			} else {
				tabImage.setSelected(false);
			}
		}

		@Override
		public void onTabSelected(int tabIdx) {
			NewHomeFragment.this.selectPage(tabIdx);
		}

		@Override
		public int getItemCount() {
			return NewHomeFragment.this.PAGE_COUNT;
		}
	}

	/**
	 * Cleared at the start of each loadImageGroups call and filled when the reply arrives.
	 */
	private ArrayList<HomeImageGroup> imageGroups = new ArrayList<HomeImageGroup>();

	/**
	 * One group of image URLs sharing a type; imageUrls stays null when the item has no "img"
	 * array.
	 */
	public class HomeImageGroup {
		public String type;
		public ArrayList<String> imageUrls;
	}

	private void loadImageGroups() {

		this.imageGroups.clear();
		String httpUrl = String.format("%s/mining/img_show", HttpRequest2.baseUrl);

		new HttpRequest2(httpUrl, 1).execute(new HttpRequest2.ApiCallback() {

			@Override
			public void onResult(Object tag, String msg, JSONObject root, boolean succ) {
				if (succ) {
					JSONArray jsonarray;
					try {
						// A missing "items" key throws JSONException before any group is added; a
						// bad entry later in the loop stops parsing, but groups already added stay
						// in the list.
						jsonarray = (JSONArray) root.get("items");
						if (jsonarray != null && jsonarray.length() > 0) {
							for (int i = 0; i < jsonarray.length(); i++) {
								JSONObject json = jsonarray.getJSONObject(i);
								HomeImageGroup imageGroup = new HomeImageGroup();
								imageGroup.type = JsonUtil.getString(json, "type");
								JSONArray imageArr = json.optJSONArray("img");
								if (imageArr != null) {
									imageGroup.imageUrls = new ArrayList<String>();
									for (int j = 0; j < imageArr.length(); j++) {
										String imageUrl = (String) imageArr.get(j);
										imageGroup.imageUrls.add(imageUrl);
									}
								}

								imageGroups.add(imageGroup);
							}
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			}

			@Override
			public boolean isValid() {
				return fragmentRoot.isActive();
			}
		});
	}
}
