/*
 * Holds one article entry read from a JSON object and written back as one. The JSON constructor
 * copies four string keys into fields, parseMediaArticleListData builds one entry per element of
 * the "items" array in array order, and toJson writes the same four keys, so its output can be
 * read back by the JSON constructor.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 文章（医院动态、健康百科）。
 */
public class MediaArticleListData implements Serializable {
	private static final long serialVersionUID = 7730316851254092231L;
	private String id;			// 文章ID
	private String title;		// 标题
	private String url;			// 文章页面地址
	private String createdTime;	// 发布时间 yyyy-MM-dd HH:mm:ss

	public MediaArticleListData() {
	}

	/**
	 * Each key is read through JsonUtils.getStr; the JSON key "created_time" feeds createdTime,
	 * the only field whose name differs from its key.
	 */
	public MediaArticleListData(JSONObject jsonObject) {
		id = JsonUtils.getStr(jsonObject, "id");
		title = JsonUtils.getStr(jsonObject, "title");
		url = JsonUtils.getStr(jsonObject, "url");
		createdTime = JsonUtils.getStr(jsonObject, "created_time");
	}

	/**
	 * 读取"items"（最新的在前），没有时返回空列表。
	 */
	public static List<MediaArticleListData> parseMediaArticleListData(JSONObject jsonObject) {
		List<MediaArticleListData> list = new ArrayList<MediaArticleListData>();
		JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "items");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				// optJSONObject returns null for an element that is not an object, and that null
				// is passed on to the constructor unchanged.
				list.add(new MediaArticleListData(jsonArray.optJSONObject(i)));
			}
		}
		return list;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JsonUtils.put(json, "id", id);
		JsonUtils.put(json, "title", title);
		JsonUtils.put(json, "url", url);
		JsonUtils.put(json, "created_time", createdTime);
		return json;
	}

	public String getId() {
		return id;
	}

	public String getTitle() {
		return title;
	}

	public String getUrl() {
		return url;
	}

	public String getCreatedTime() {
		return createdTime;
	}
}
