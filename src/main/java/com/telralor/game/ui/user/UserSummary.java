/*
 * Holds a user's summary as strings, filled from a server JSON object by parse.
 */
package com.telralor.game.ui.user;

import com.telralor.game.chongnengbase.JsonUtil;

import org.json.JSONObject;

public class UserSummary {
	public String uuid;
	public String name;
	public String image;  // 头像
	public String grade;
	public String count;   // 个数
	public String totalCount;
	
	public UserSummary() {
	
	}
	
	public void parse(JSONObject jo) {
		this.uuid = JsonUtil.getString(jo, "uuid");
		this.name = JsonUtil.getString(jo, "name");
		this.image = JsonUtil.getString(jo, "image");
		this.grade = JsonUtil.getString(jo, "grade");
		this.count = JsonUtil.getString(jo, "count");
		// The JSON key is total_count, while the field is named totalCount.
		this.totalCount = JsonUtil.getString(jo, "total_count");
	}

}
