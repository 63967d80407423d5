/*
 * Holds a buyer's id, name, phone and card number, read from and written to JSON. The card field
 * maps to the "identity_card" key both ways, so a parsed buyer serializes back under the same
 * keys.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 购买人（下单时随订单提交）。
 */
public class BuyerData implements Serializable {
	/**
	 * A fixed serialVersionUID keeps serialized buyers readable while the fields stay compatible.
	 */
	private static final long serialVersionUID = -3392712604315128804L;
	private String id;		// 用户编号
	private String name;	// 真实姓名
	private String phone;	// 手机号
	private String card;	// 身份证号

	public BuyerData() {
	}

	public BuyerData(JSONObject jsonObject) {
		id = JsonUtils.getStr(jsonObject, "id");
		name = JsonUtils.getStr(jsonObject, "name");
		phone = JsonUtils.getStr(jsonObject, "phone");
		// The JSON key differs from the field name: "identity_card" fills card.
		card = JsonUtils.getStr(jsonObject, "identity_card");
	}

	public JSONObject getJson() {
		JSONObject json = new JSONObject();
		JsonUtils.put(json, "id", id);
		JsonUtils.put(json, "name", name);
		JsonUtils.put(json, "phone", phone);
		JsonUtils.put(json, "identity_card", card);
		return json;
	}

	public void setId(String id) {
		this.id = id;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public void setCard(String card) {
		this.card = card;
	}
}
