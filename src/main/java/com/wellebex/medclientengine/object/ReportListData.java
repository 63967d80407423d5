/*
 * Holds one examination report: id, title, time and department as strings plus the result rows as
 * JSON array text. parseReportListData reads the outer "items" array into reports, while each
 * report's constructor reads its own inner "items" array as the result rows. toJson writes the
 * same keys back, re-parsing the stored text into an array.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 检查报告单。items为报告的各项结果[{name,value,unit,range}]，原样保存并由toJson写回。
 */
public class ReportListData implements Serializable {
	private static final long serialVersionUID = 5130977385921840116L;
	private String id;			// 报告ID
	private String checkTitle;	// 检查名称
	private String checkTime;	// 检查时间
	private String dep;			// 科室
	/**
	 * Kept as text, which keeps every field Serializable where an org.json JSONArray would not be;
	 * no getter exposes it, so only toJson reads it.
	 */
	private String items;		// 检查项（JSON数组文本）

	public ReportListData() {
	}

	public ReportListData(JSONObject jsonObject) {
		id = JsonUtils.getStr(jsonObject, "id");
		checkTitle = JsonUtils.getStr(jsonObject, "title");
		checkTime = JsonUtils.getStr(jsonObject, "time");
		dep = JsonUtils.getStr(jsonObject, "dep");
		JSONArray array = JsonUtils.getJsonArray(jsonObject, "items");
		items = array == null ? null : array.toString();
	}

	/**
	 * 读取"items"，没有时返回空列表。
	 */
	public static List<ReportListData> parseReportListData(JSONObject jsonObject) {
		List<ReportListData> list = new ArrayList<ReportListData>();
		JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "items");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(new ReportListData(jsonArray.optJSONObject(i)));
			}
		}
		return list;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JsonUtils.put(json, "id", id);
		JsonUtils.put(json, "title", checkTitle);
		JsonUtils.put(json, "time", checkTime);
		JsonUtils.put(json, "dep", dep);
		if (items != null) {
			try {
				// If the stored text does not parse, the error is printed and the report is
				// written without "items" instead of failing.
				json.put("items", new JSONArray(items));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return json;
	}

	public String getId() {
		return id;
	}

	public String getCheckTitle() {
		return checkTitle;
	}

	public String getCheckTime() {
		return checkTime;
	}

	public String getDep() {
		return dep;
	}
}
