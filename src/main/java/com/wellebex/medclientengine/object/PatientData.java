/*
 * Holds one patient record with a JSON round trip: the constructor and toJson use the same six
 * keys, and parsePatientData builds one entry per element of "items". A record made with the empty
 * constructor can be filled field by field through the setters and then written out with toJson.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 就诊人。toJson写出的键与构造函数读取的键相同。
 */
public class PatientData implements Serializable {
	private static final long serialVersionUID = 4021869513275530517L;
	private String id;		// 服务器编号
	private String name;	// 姓名
	private String phone;	// 电话
	/**
	 * Differs from id above only by case: id is the server number, while ID holds the identity
	 * card number stored under "identity_card".
	 */
	private String ID;		// 身份证号
	private String card;	// 就诊卡号
	/**
	 * Public with only a setter, so reads go straight to the field; toJson writes it as a number,
	 * not a string.
	 */
	public int sex;			// 性别 0女 1男

	public PatientData() {
	}

	public PatientData(JSONObject jsonObject) {
		id = JsonUtils.getStr(jsonObject, "id");
		name = JsonUtils.getStr(jsonObject, "name");
		phone = JsonUtils.getStr(jsonObject, "phone");
		ID = JsonUtils.getStr(jsonObject, "identity_card");
		card = JsonUtils.getStr(jsonObject, "card");
		sex = JsonUtils.getInt(jsonObject, "sex");
	}

	/**
	 * 读取"items"，没有时返回空列表。
	 */
	public static List<PatientData> parsePatientData(JSONObject jsonObject) {
		List<PatientData> list = new ArrayList<PatientData>();
		JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "items");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(new PatientData(jsonArray.optJSONObject(i)));
			}
		}
		return list;
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JsonUtils.put(json, "id", id);
		JsonUtils.put(json, "name", name);
		JsonUtils.put(json, "phone", phone);
		JsonUtils.put(json, "identity_card", ID);
		JsonUtils.put(json, "card", card);
		JsonUtils.put(json, "sex", sex);
		return json;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getID() {
		return ID;
	}

	public void setID(String iD) {
		ID = iD;
	}

	public String getCard() {
		return card;
	}

	public void setCard(String card) {
		this.card = card;
	}

	public void setSex(int sex) {
		this.sex = sex;
	}
}
