/*
 * Fetches a coin's market history for one bid and type, draws it as a K-line chart and fills a
 * detail panel for the selected day. loadData parses the response into items, then sorts by date,
 * builds chart entries, binds the detail views and shows the newest item. This order matters:
 * showItem writes to views that bindViews sets, and each entry finds its item by the position
 * assigned after sorting. Highlighting a candle later calls showItem for that entry's item and
 * refreshes the indicator captions under the chart.
 */
package com.telralor.game.ui.user.market;

import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.chongnengbase.ToastUtil;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.framework.FragmentRoot;
import com.telralor.game.wakuang.R;
import com.wordplat.ikvstockchart.InteractiveKLineLayout;
import com.wordplat.ikvstockchart.KLineHandler;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Formatter;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoinMarketPanel {
	private FragmentRoot fragment;
	private View rootView;
	private View detailView;
	private String bid;
	private String type;

	private TextView dateView;
	private TextView volumePriceView;
	private TextView totalPriceView;
	private TextView downPriceView;
	private TextView persentPriceView;
	private TextView valueTotalView;
	private TextView openPriceView;
	private TextView maxPriceView;
	private TextView minPriceView;
	
	/**
	 * An item's position here is the index its KLineEntry carries, so onHighlight finds the item
	 * by that index.
	 */
	private ArrayList<MarketItem> items = new ArrayList<MarketItem>();
	
	/**
	 * One day of parsed market data. volume and essence stay strings so AmountFormatter can scale
	 * them.
	 */
	class MarketItem {
		String marketNo;
		String bid;
		String name;
		String completeName;
		
		float rose;
		
		String ranking;
		String date;
		
		float maxPrice;
		float minPrice;
		float beginPrice;
		float endPrice;
		
		String volume;
		String essence;

		public JSONArray marketJson;
	}
	
	
	// K线条目的扩展，额外记录成交量文本和在列表中的下标
	class KLineEntry extends com.wordplat.ikvstockchart.entry.Entry {
		String volume = "";
		/**
		 * Stays -1 until setIndex, which setupKLine calls with the item's position in the sorted
		 * list.
		 */
		int index = -1;

		public KLineEntry(float openPrice, float highestPrice,
				float lowestPrice, float closePrice, String volume, int vol, String date) {
			super(openPrice, highestPrice, lowestPrice, closePrice, vol, date);
			this.volume = volume;
		}
		
		public void setIndex(int i) {
			this.index = i;
		}
	}
	
	public CoinMarketPanel(FragmentRoot fragment, View rootView, String bid, String type, View detail) {
		this.fragment = fragment;
		this.rootView = rootView;
		this.bid = bid;
		this.type = type;
		this.detailView = detail;
	}

	/**
	 * Shows the loading indicator and empties items before the request. The callback hides the
	 * indicator whether or not parsing succeeded.
	 */
	public void loadData() {
		this.fragment.showLoading(true, false);
		this.items.clear();
		
		String url = String.format("%s/currencyMarket/market/get_coin_market", HttpRequest2.baseUrl);
		HttpRequest2 request = new HttpRequest2(url, 0);
		request.addParam("bid", this.bid);
		request.addParam("type", this.type);
		request.addParam("num", "100");
		request.execute(new HttpRequest2.ApiCallback() {

			@Override
			public boolean isValid() {
				// The result is dropped once the fragment has finished.
				return CoinMarketPanel.this.fragment.isActive();
			}

			@Override
			public void onResult(Object tag, String msg, JSONObject json, boolean success) {
				if (success) {
					try {
						// json.get throws JSONException if items is missing, and the catch below
						// logs it. Items parsed before a failure stay in the list and are still
						// shown.
						JSONArray items = (JSONArray)json.get("items");
						if (items != null && items.length() > 0) {
							for (int i = 0; i < items.length(); i++) {
								MarketItem item = new MarketItem();
								JSONObject obj = items.getJSONObject(i);
								item.marketNo = JsonUtil.getString(obj, "mkno");
								item.bid = JsonUtil.getString(obj, "bid");
								item.name = JsonUtil.getString(obj, "name");
								item.completeName = JsonUtil.getString(obj, "complete_name");
								item.rose = JsonUtil.getFloat(obj, "rose");
								item.ranking = JsonUtil.getString(obj, "ranking");
								item.date = JsonUtil.getString(obj, "cdate");
								item.maxPrice = JsonUtil.getFloat(obj, "max_price");
								item.minPrice = JsonUtil.getFloat(obj, "min_price");
								item.beginPrice = JsonUtil.getFloat(obj, "begin_price");
								item.endPrice = JsonUtil.getFloat(obj, "end_price");
								item.volume = JsonUtil.getString(obj, "volume");
								item.essence = JsonUtil.getString(obj, "essence");
								item.marketJson = JsonUtil.getJSONArray(obj, "marketJson");
								if (item.marketJson != null && item.marketJson.length() > 0) {
									for (int j = 0; j < item.marketJson.length(); j++) {
										JSONObject object = item.marketJson.getJSONObject(j);
										JsonUtil.getString(object, "price"); // 价格
										JsonUtil.getString(object, "volume"); // 交易量
										JsonUtil.getString(object, "essence"); // 总市值
									}
								}
								CoinMarketPanel.this.items.add(item);
							}
						}
					}
					catch (JSONException e) {
						e.printStackTrace();
					}
				}
				
				CoinMarketPanel.this.fragment.showLoading(false, false);
				
				int size = CoinMarketPanel.this.items.size();
				// With no items nothing below runs, so the chart and panel keep what they showed
				// before. Sorting comes before building entries so that indexes follow date order,
				// and bindViews comes before showItem writes to the views; the last item is the
				// newest.
				if (size > 0) {
					sortItems();
					setupKLine();
					bindViews();
					showItem(CoinMarketPanel.this.items.get(size - 1), size - 1);
				}
			}
		});
	}
	
	/**
	 * Rebuilds the chart from items on each call and installs a handler that links chart gestures
	 * to the detail panel.
	 */
	private void setupKLine() {
		final InteractiveKLineLayout kLineLayout = (InteractiveKLineLayout) rootView
				.findViewById(R.id.kLineLayout);

		final TextView maText = (TextView) rootView
				.findViewById(R.id.MA_Text);
		final TextView stockIndexText = (TextView) rootView
				.findViewById(R.id.StockIndex_Text);
		final TextView volumeText = (TextView) rootView
				.findViewById(R.id.Volume_Text);

		// 从服务器加载的数据填充到K线数据集中
		com.wordplat.ikvstockchart.entry.EntrySet entrySet = new com.wordplat.ikvstockchart.entry.EntrySet();
		AmountFormatter amountFormatter = new AmountFormatter();
		
		for (int i = 0; i < this.items.size(); i++) {
			MarketItem m = this.items.get(i);
			// 交易日期
			String date = m.date;
			// 四个价格
			float lowestPrice = m.minPrice; // 最低价
			float openPrice = m.beginPrice; // 开盘价
			float closePrice = m.endPrice; // 收盘价
			float highestPrice = m.maxPrice; // 最高价
			amountFormatter.setValue(m.volume);
			// parseValue returns the volume in its detected unit, so "123456" gives 12.34 (万) and
			// the cast truncates it to 12. The full string is kept on the entry as well.
			int vol = (int) amountFormatter.parseValue();

			final KLineEntry kEntry = new KLineEntry(
					openPrice, highestPrice, lowestPrice, closePrice, m.volume,
					vol, date);
			// Links the entry back to position i in items, which onHighlight uses to find its
			// MarketItem.
			kEntry.setIndex(i);
			entrySet.addEntry(kEntry);
		}
		entrySet.computeStockIndex();
		kLineLayout.getKLineView().setEntrySet(entrySet);
		kLineLayout.getKLineView().notifyDataSetChanged();
		// 设置事件监听对象
		kLineLayout.getKLineView().setKLineHandler(new KLineHandler() {

			@Override
			public void onSingleTap(MotionEvent event, float x, float y) {
				// Only taps inside the candle rectangle show the hint; taps elsewhere in the view
				// do nothing.
				if (((com.wordplat.ikvstockchart.render.KLineRender) kLineLayout.getKLineView().getRender())
						.getKLineRect().contains(x, y)) {
					ToastUtil.show(fragment.getActivity(), "长按可查看详情");
				}
			}

			@Override
			public void onLeftRefresh() {
				// No further data is loaded, so the pull is ended at once.
				kLineLayout.getKLineView().refreshComplete();
			}

			@Override
			public void onRightRefresh() {
				kLineLayout.getKLineView().refreshComplete();
			}

			@Override
			public void onHighlight(com.wordplat.ikvstockchart.entry.Entry entry, int position,
					float x, float y) {
				com.wordplat.ikvstockchart.entry.SizeColor render = kLineLayout
						.getKLineView().getRender().getSizeColor();
				String maData = String.format(
						fragment.getResources().getString(R.string.ma_highlight),
						entry.getMa5(), entry.getMa10(), entry.getMa20());
				
				// The cast holds because every entry in the set is a KLineEntry built in
				// setupKLine.
				int index = ((KLineEntry)entry).index;
				MarketItem mitem = CoinMarketPanel.this.items.get(index);
				showItem(mitem, index);
				
				
				// Each caption's format string must contain at least one ● separator, since
				// buildHighlight reads the segment after the first one.
				maText.setText(buildHighlight(maData, render.getMa5Color(), render.getMa10Color(), render.getMa20Color()));

				String volumeData =
						String.format(
								fragment.getResources()
										.getString(
												R.string.volume_highlight),
								entry.getVolumeMa5(),
								entry.getVolumeMa10());
				// With two ● separators the third span is empty, so the 0 colour never shows.
				volumeText.setText(buildHighlight(volumeData, render.getMa5Color(),
						render.getMa10Color(), 0));

				// Stays empty when none of MACD, KDJ, RSI or BOLL is shown, which clears the
				// caption.
				SpannableString stockData = new SpannableString("");
				if (kLineLayout.isShownMACD()) {
					// MACD
					String macdData = String.format(
							fragment.getResources().getString(R.string.macd_highlight),
							entry.getDiff(),
							entry.getDea(),
							entry.getMacd());
					stockData = buildHighlight(macdData,
							render.getDiffLineColor(), render.getDeaLineColor(), render.getMacdHighlightTextColor());
				}
				else if (kLineLayout.isShownKDJ()) {
					// KDJ
					String kdjData = String.format(
							fragment.getResources().getString(R.string.kdj_highlight),
							entry.getK(),
							entry.getD(),
							entry.getJ());
					stockData = buildHighlight(kdjData,
							render.getKdjKLineColor(), render.getKdjDLineColor(), render.getKdjJLineColor());
				}
				else if (kLineLayout.isShownRSI()) {
					// RSI
					String rsiData = String.format(
							fragment.getResources().getString(R.string.rsi_highlight),
							entry.getRsi1(),
							entry.getRsi2(),
							entry.getRsi3());
					stockData = buildHighlight(rsiData,
							render.getRsi1LineColor(), render.getRsi2LineColor(), render.getRsi3LineColor());
				}
				else if (kLineLayout.isShownBOLL()) {
					// BOLL
					String bollData = String.format(
							fragment.getResources().getString(R.string.boll_highlight),
							entry.getMb(),
							entry.getUp(),
							entry.getDn());
					stockData = buildHighlight(bollData,
							render.getBollMidLineColor(), render.getBollUpperLineColor(), render.getBollLowerLineColor());
				}

				stockIndexText.setText(stockData);
			}

			@Override
			public void onDoubleTap(MotionEvent event, float x, float y) {
				
			}

			@Override
			public void onCancelHighlight() {
				
			}

		});
	}

	/**
	 * Fills the detail panel for one item. index is its position in items and selects the previous
	 * day for the price change. bindViews must have run first.
	 */
	private void showItem(MarketItem m, int index) {
		AmountFormatter amountFormatter = new AmountFormatter();
		amountFormatter.setValue(m.volume);

		AmountFormatter essenceFormatter = new AmountFormatter();
		essenceFormatter.setValue(m.essence);
		// An essence of "123456789" shows as 总市值1.23亿.
		this.valueTotalView.setText("总市值" + essenceFormatter.format(2));

		this.totalPriceView.setText("¥ " + m.endPrice);

		this.dateView.setText(m.date);
		this.volumePriceView.setText("成交量 " + amountFormatter.format(2));
		
		if (index > 0) {
			MarketItem previousItem = this.items.get(index - 1);
			// The change is measured against the previous day's close, so 10.5 after 10.0 shows
			// "0.50". The percent label shows the server's rose value instead, and its background
			// is circle_shape7 only when rose is above zero.
			float p = m.endPrice - previousItem.endPrice;
			float z = p / previousItem.endPrice * 100.0f;
			String s = new Formatter().format("%.2f", p).toString();
			this.downPriceView.setText(s);
			
			float upper = m.rose;
			if (upper > 0) {
				this.persentPriceView.setBackgroundResource(R.drawable.circle_shape7);
			}
			else {
				this.persentPriceView.setBackgroundResource(R.drawable.circle_shape8);
			}
			s = new Formatter().format("%.2f", upper).toString();
			this.persentPriceView.setText(s + "%");
		}
		else {
			this.downPriceView.setText("-");
			this.persentPriceView.setText("-");
		}
		
		this.openPriceView.setText("开盘:" + m.beginPrice);
		this.minPriceView.setText("最低: " + m.minPrice);
		this.maxPriceView.setText("最高: " + m.maxPrice);

	}
	
	/**
	 * Colours each ●-led segment. With text a●b●c●d, colour m covers ●b, n covers ●c and k covers
	 * ●d. With two ● the k span is empty, and with one ● colour m runs to the end. values[1] is
	 * read, so text without ● throws.
	 */
	private SpannableString buildHighlight(String text, int m, int n, int k) {
		String[] values = text.split("[●]");
		SpannableString msp = new SpannableString(text);

		int m1 = values[0].length();
		int n1 = values[1].length() + m1 + 1; // 1为圆圈点的长度
		int k1 = text.length();
		msp.setSpan(new ForegroundColorSpan(m), m1, n1,
				Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		if (values.length > 2) {
			int x1 = values[2].length() + n1 + 1;
			msp.setSpan(new ForegroundColorSpan(n), n1, x1,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			msp.setSpan(new ForegroundColorSpan(k), x1, k1,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		else {
			msp.setSpan(new ForegroundColorSpan(n), n1, k1,
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
		}
		return msp;
	}

	/**
	 * Looks up views in detailView rather than rootView. loadData calls this after setupKLine and
	 * before the first showItem.
	 */
	private void bindViews() {
		this.dateView = (TextView) this.detailView.findViewById(R.id.tv_date);
		this.volumePriceView = (TextView) this.detailView
				.findViewById(R.id.tv_volumePrice);
		this.totalPriceView = (TextView) this.detailView
				.findViewById(R.id.tv_totalPrice);
		this.downPriceView = (TextView) this.detailView
				.findViewById(R.id.tv_downPrice);
		this.persentPriceView = (TextView) this.detailView
				.findViewById(R.id.tv_persentPrice);
		this.valueTotalView = (TextView) this.detailView
				.findViewById(R.id.tv_valueTotalPrice);
		this.openPriceView = (TextView) this.detailView
				.findViewById(R.id.tv_openPrice);
		this.maxPriceView = (TextView) this.detailView
				.findViewById(R.id.tv_maxPrice);
		this.minPriceView = (TextView) this.detailView
				.findViewById(R.id.tv_minPrice);
	}
	
	/**
	 * Sorts ascending by comparing date strings character by character, so chronological order
	 * holds only for fixed-width dates such as yyyy-MM-dd. Equal dates keep their server order
	 * because Collections.sort is stable.
	 */
	private void sortItems() {
		Collections.sort(this.items, new Comparator() {

			@Override
			public int compare(Object lhs, Object rhs) {
				return compareDate((MarketItem)lhs, (MarketItem)rhs);
			}
			
			public int compareDate(MarketItem l, MarketItem r) {
				int c = l.date.compareTo(r.date);
				if(c>0){
					return 1; 
				}
				else if(c<0){
					return -1;
				}
				return 0;
			}
		});
	}
	
	
}
