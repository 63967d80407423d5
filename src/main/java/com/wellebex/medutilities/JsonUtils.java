/*
 * Null-tolerant wrappers over org.json. In lookups, a null object or key gives null, 0 or the
 * caller's default instead of an exception, and put swallows JSONException.
 */
package com.wellebex.medutilities;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * JSON读写工具：取值时json为null或键不存在均不抛异常。
 */
public class JsonUtils {

	/**
	 * 取字符串；json为null、键不存在或值为null时返回null。
	 */
	public static String getStr(JSONObject json, String key) {
		// isNull is true both for an absent key and for JSONObject.NULL, so both give null. Any
		// other value goes through optString, which turns non-strings into text, so 5 becomes "5".
		if (json == null || key == null || json.isNull(key)) {
			return null;
		}
		return json.optString(key);
	}

	/**
	 * 取整数；取不到时返回0。
	 */
	public static int getInt(JSONObject json, String key) {
		if (json == null || key == null) {
			return 0;
		}
		// optInt also gives 0 for non-numeric values and converts numeric strings, so "12" reads
		// as 12. A 0 result cannot be told apart from an absent key.
		return json.optInt(key);
	}

	public static boolean getBoolean(JSONObject json, String key, boolean defaultValue) {
		if (json == null || key == null) {
			return defaultValue;
		}
		return json.optBoolean(key, defaultValue);
	}

	public static JSONObject getJson(JSONObject json, String key) {
		if (json == null || key == null) {
			return null;
		}
		return json.optJSONObject(key);
	}

	public static JSONArray getJsonArray(JSONObject json, String key) {
		if (json == null || key == null) {
			return null;
		}
		return json.optJSONArray(key);
	}

	/**
	 * 写入键值（值为null时该键被移除），返回同一个json，不抛异常。
	 */
	public static JSONObject put(JSONObject json, String key, Object value) {
		if (json == null) {
			return null;
		}
		try {
			json.put(key, value);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}
}
