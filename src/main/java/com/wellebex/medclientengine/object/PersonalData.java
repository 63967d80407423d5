/*
 * Holds the user's own profile: real name, identity card number, address and employer, read from
 * JSON and written back with toJson under the same four keys. There is no empty constructor, so an
 * instance always starts from a JSON object, and setters change single fields before it is written
 * out again.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 我的资料（516读取，517保存）。
 */
public class PersonalData implements Serializable {
	private static final long serialVersionUID = -8257319706453360142L;
	private String realname;	// 真实姓名
	private String identity;	// 身份证号
	private String address;		// 地址
	private String company;		// 单位

	public PersonalData(JSONObject jsonObject) {
		realname = JsonUtils.getStr(jsonObject, "realname");
		// The field is named identity but the JSON key is "identity_card", on both read and write.
		identity = JsonUtils.getStr(jsonObject, "identity_card");
		address = JsonUtils.getStr(jsonObject, "address");
		company = JsonUtils.getStr(jsonObject, "company");
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JsonUtils.put(json, "realname", realname);
		JsonUtils.put(json, "identity_card", identity);
		JsonUtils.put(json, "address", address);
		JsonUtils.put(json, "company", company);
		return json;
	}

	public String getRealname() {
		return realname;
	}

	public void setRealname(String realname) {
		this.realname = realname;
	}

	public String getIdentity() {
		return identity;
	}

	public void setIdentity(String identity) {
		this.identity = identity;
	}

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public String getCompany() {
		return company;
	}

	public void setCompany(String company) {
		this.company = company;
	}
}
