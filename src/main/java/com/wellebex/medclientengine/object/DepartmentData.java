/*
 * Models a department with five string fields, built from and written to JSON under the same five
 * keys, so toJson output parses back to the same values. parseDepartmentListData turns a
 * response's "items" array into a list.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 科室。构造函数可接受null（各字段为null）。
 */
public class DepartmentData implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized departments readable while the fields stay
	 * compatible.
	 */
	private static final long serialVersionUID = 1954332318417020935L;
	private String ID;		// 科室Id
	private String name;	// 科室名称
	private String address;	// 位置（楼层）
	private String description;	// 科室介绍
	private String cost;	// 挂号费

	public DepartmentData() {
	}

	public DepartmentData(JSONObject jsonObject) {
		// The JSON key "id" fills the field ID; toJson writes it back under "id".
		ID = JsonUtils.getStr(jsonObject, "id");
		name = JsonUtils.getStr(jsonObject, "name");
		address = JsonUtils.getStr(jsonObject, "address");
		description = JsonUtils.getStr(jsonObject, "description");
		cost = JsonUtils.getStr(jsonObject, "cost");
	}

	/**
	 * 读取"items"，没有时返回空列表。
	 */
	public static List<DepartmentData> parseDepartmentListData(JSONObject jsonObject) {
		List<DepartmentData> list = new ArrayList<DepartmentData>();
		// A response without "items" gives an empty list, never null, so callers can iterate
		// without a check.
		JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "items");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				// optJSONObject gives null for an element that is not an object; such an element
				// still becomes an entry with all fields null, so list positions match the array.
				list.add(new DepartmentData(jsonArray.optJSONObject(i)));
			}
		}
		return list;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JsonUtils.put(json, "id", ID);
		JsonUtils.put(json, "name", name);
		JsonUtils.put(json, "address", address);
		JsonUtils.put(json, "description", description);
		JsonUtils.put(json, "cost", cost);
		return json;
	}

	public String getID() {
		return ID;
	}

	public String getName() {
		return name;
	}

	public String getAddress() {
		return address;
	}

	public String getDescription() {
		return description;
	}

	public String getCost() {
		return cost;
	}
}
