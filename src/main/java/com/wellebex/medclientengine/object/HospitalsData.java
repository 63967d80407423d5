/*
 * Models one hospital in a city list, read from JSON whose logo URL sits inside a nested "logo"
 * object. toJson rebuilds that nesting, so its output parses back to the same values.
 * parseHospitalsListData turns a response's "items" array into a list.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 城市医院列表中的一家医院。
 */
public class HospitalsData implements Serializable {
	private static final long serialVersionUID = -1480329757760221398L;
	private String id;		// 医院ID
	private String name;	// 医院名称
	private String logoUrl;	// 医院logo
	private String appUrl;	// 医院客户端下载地址

	public HospitalsData() {
	}

	public HospitalsData(JSONObject jsonObject) {
		id = JsonUtils.getStr(jsonObject, "id");
		name = JsonUtils.getStr(jsonObject, "name");
		// E.g. {"logo":{"url":"a.png"}} gives logoUrl "a.png".
		logoUrl = JsonUtils.getStr(JsonUtils.getJson(jsonObject, "logo"), "url");
		appUrl = JsonUtils.getStr(jsonObject, "app_url");
	}

	/**
	 * 读取"items"，没有时返回空列表。
	 */
	public static List<HospitalsData> parseHospitalsListData(JSONObject jsonObject) {
		List<HospitalsData> list = new ArrayList<HospitalsData>();
		// A response without "items" gives an empty list, never null.
		JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "items");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				// A non-object element still becomes an entry, so list positions match the array.
				list.add(new HospitalsData(jsonArray.optJSONObject(i)));
			}
		}
		return list;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JsonUtils.put(json, "id", id);
		JsonUtils.put(json, "name", name);
		// The value JsonUtils.put returns is used as the nested "logo" object, giving
		// {"logo":{"url":...}}.
		JsonUtils.put(json, "logo", JsonUtils.put(new JSONObject(), "url", logoUrl));
		JsonUtils.put(json, "app_url", appUrl);
		return json;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getLogoUrl() {
		return logoUrl;
	}

	public String getAppUrl() {
		return appUrl;
	}
}
