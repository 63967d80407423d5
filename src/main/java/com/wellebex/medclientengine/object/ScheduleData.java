/*
 * Holds one clinic session and its numbered appointment slots, each slot an Index. The constructor
 * reads the session fields and turns every element of "indies" into an Index; toJson writes the
 * same keys back, serializing each Index with its own toJson. parseScheduleData builds a list for
 * a schedule view with positions kept intact, and parseScheduleData2 reads a single session nested
 * under "schedule".
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 一个出诊时段（某日上午或下午）及其可预约的序号。
 */
public class ScheduleData implements Serializable {
	private static final long serialVersionUID = -4772516880392307419L;

	/**
	 * 一个序号：index 序号，time 时间，hasTaken 已被预约。
	 */
	public static class Index implements Serializable {
		private static final long serialVersionUID = 3618305437418693302L;
		public int index;
		public String time;
		public boolean hasTaken;

		public Index() {
		}

		public Index(JSONObject jsonObject) {
			index = JsonUtils.getInt(jsonObject, "index");
			time = JsonUtils.getStr(jsonObject, "time");
			// A slot with no "hasTaken" key counts as free, because the default passed is false.
			hasTaken = JsonUtils.getBoolean(jsonObject, "hasTaken", false);
		}

		public int getIndex() {
			return index;
		}

		public JSONObject toJson() {
			JSONObject json = new JSONObject();
			JsonUtils.put(json, "index", index);
			JsonUtils.put(json, "time", time);
			JsonUtils.put(json, "hasTaken", hasTaken);
			return json;
		}
	}

	private String ID;		// 排班ID
	private String date;	// 日期 yyyy-MM-dd
	private String day;		// 星期
	private int shift;		// 1上午 2下午
	private int state;		// 状态，1可预约
	private String desc;	// 显示文字（空时按状态显示）
	private String cost;	// 挂号费
	/**
	 * Initialized at declaration, so a session with no "indies" array still has an empty list, and
	 * toJson then writes an empty array.
	 */
	private List<Index> indies = new ArrayList<Index>();	// 序号

	public ScheduleData() {
	}

	public ScheduleData(JSONObject jsonObject) {
		ID = JsonUtils.getStr(jsonObject, "id");
		date = JsonUtils.getStr(jsonObject, "date");
		day = JsonUtils.getStr(jsonObject, "day");
		shift = JsonUtils.getInt(jsonObject, "shift");
		state = JsonUtils.getInt(jsonObject, "state");
		desc = JsonUtils.getStr(jsonObject, "desc");
		cost = JsonUtils.getStr(jsonObject, "cost");
		JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "indies");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				indies.add(new Index(jsonArray.optJSONObject(i)));
			}
		}
	}

	/**
	 * 读取"items"（按日成对：上午、下午；该时段不出诊时元素为null，得到null），没有时返回空列表。
	 */
	public static List<ScheduleData> parseScheduleData(JSONObject jsonObject) {
		List<ScheduleData> list = new ArrayList<ScheduleData>();
		JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "items");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject js = jsonArray.optJSONObject(i);
				// Null is added instead of skipped so that positions stay paired by day: [day1
				// morning, null, day2 morning, day2 afternoon] gives four entries with entry 1
				// null, and callers must check for it.
				list.add(js == null ? null : new ScheduleData(js));
			}
		}
		return list;
	}

	/**
	 * 读取"schedule"对象（科室预约用）。
	 */
	public static ScheduleData parseScheduleData2(JSONObject jsonObject) {
		// Unlike parseScheduleData this returns a new object rather than null.
		return new ScheduleData(JsonUtils.getJson(jsonObject, "schedule"));
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JsonUtils.put(json, "id", ID);
		JsonUtils.put(json, "date", date);
		JsonUtils.put(json, "day", day);
		JsonUtils.put(json, "shift", shift);
		JsonUtils.put(json, "state", state);
		JsonUtils.put(json, "desc", desc);
		JsonUtils.put(json, "cost", cost);
		JSONArray jsonArray = new JSONArray();
		for (Index i : indies) {
			jsonArray.put(i.toJson());
		}
		// The array is written even when empty, so the output carries "indies" every time.
		JsonUtils.put(json, "indies", jsonArray);
		return json;
	}

	public String getID() {
		return ID;
	}

	public String getDate() {
		return date;
	}

	public String getDay() {
		return day;
	}

	public int getShift() {
		return shift;
	}

	public int getState() {
		return state;
	}

	public String getDesc() {
		return desc;
	}

	public String getCost() {
		return cost;
	}

	public List<Index> getIndies() {
		return indies;
	}
}
