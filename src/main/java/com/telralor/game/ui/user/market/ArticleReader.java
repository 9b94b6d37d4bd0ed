package com.telralor.game.ui.user.market;

import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.framework.FragmentRoot;

import org.json.JSONObject;

public class ArticleReader {
	
	/**
	 * Reports an article read to the server. Nothing is returned to the caller, and the callback
	 * is dropped once the fragment has finished.
	 */
	public static void addArticleReading(String articleId, final FragmentRoot fragment) {
		String url = String.format("%s/currencyMarket/News/add_article_reading", HttpRequest2.baseUrl);
		HttpRequest2 request = new HttpRequest2(url, 0);
		request.addParam("article_id", articleId);
		request.execute(new HttpRequest2.ApiCallback() {

			@Override
			public boolean isValid() {
				return fragment.isActive();
			}

			@Override
			public void onResult(Object tag, String msg, JSONObject json, boolean success) {
				if (success) {
					JsonUtil.getString(json, "content");
				}
			}
		});
	}
}
