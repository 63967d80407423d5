/*
 * Holds one appointment booking, flattening nested JSON into plain fields. The constructor reads
 * the top-level values, then pulls names out of the "hospital", "department" and "doctor" objects
 * and patient and visit details out of "patient" and "expect". toJson rebuilds those same nested
 * objects, so its output can be passed back to the constructor. There are no setters, so a record
 * changes only by building a new one from JSON.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 预约挂号记录。与1024预约应答同形：id, password, created, status, order_status,
 * hospital{name}, department{name}, doctor{name}, patient{name,phone,identity_card},
 * expect{date,day,shift,time,index,cost,serviceFee,regFee}。toJson写回同样的形状。
 */
public class RegisterData implements Serializable {
	private static final long serialVersionUID = -2206931826301717553L;
	private String ID;			// 预约记录ID
	private String password;	// 预约凭证
	private String xdTime;		// 下单时间
	/**
	 * Both states are ints, read with JsonUtils.getInt and written back as numbers, while the fees
	 * and the visit index stay strings.
	 */
	private int status;			// 预约状态
	private int order_status;	// 支付状态
	private String hospName;	// 医院名称
	private String depName;		// 科室名称
	private String drName;		// 医生姓名
	private String name;		// 就诊人姓名
	private String phone;		// 就诊人电话
	private String card;		// 就诊人身份证号
	private String date;		// 就诊日期
	private String day;			// 星期
	private int shift;			// 1上午 2下午
	private String time;		// 就诊时段
	private String index;		// 序号
	private String cost;		// 费用
	private String service_fee;	// 服务费
	private String reg_fee;		// 挂号费

	public RegisterData() {
	}

	public RegisterData(JSONObject jsonObject) {
		ID = JsonUtils.getStr(jsonObject, "id");
		password = JsonUtils.getStr(jsonObject, "password");
		xdTime = JsonUtils.getStr(jsonObject, "created");
		status = JsonUtils.getInt(jsonObject, "status");
		order_status = JsonUtils.getInt(jsonObject, "order_status");
		// Only "name" is kept from each of these nested objects; any other keys they carry are
		// lost, and toJson writes back the name alone.
		hospName = JsonUtils.getStr(JsonUtils.getJson(jsonObject, "hospital"), "name");
		depName = JsonUtils.getStr(JsonUtils.getJson(jsonObject, "department"), "name");
		drName = JsonUtils.getStr(JsonUtils.getJson(jsonObject, "doctor"), "name");
		JSONObject js = JsonUtils.getJson(jsonObject, "patient");
		name = JsonUtils.getStr(js, "name");
		phone = JsonUtils.getStr(js, "phone");
		card = JsonUtils.getStr(js, "identity_card");
		// The same local js is reused for the "expect" object, so the patient lookups above must
		// stay before this line.
		js = JsonUtils.getJson(jsonObject, "expect");
		date = JsonUtils.getStr(js, "date");
		day = JsonUtils.getStr(js, "day");
		shift = JsonUtils.getInt(js, "shift");
		time = JsonUtils.getStr(js, "time");
		index = JsonUtils.getStr(js, "index");
		cost = JsonUtils.getStr(js, "cost");
		// The JSON keys here are camelCase (serviceFee, regFee) while the fields use underscores;
		// toJson writes the camelCase keys again.
		service_fee = JsonUtils.getStr(js, "serviceFee");
		reg_fee = JsonUtils.getStr(js, "regFee");
	}

	public JSONObject toJson() {
		JSONObject json = new JSONObject();
		JsonUtils.put(json, "id", ID);
		JsonUtils.put(json, "password", password);
		JsonUtils.put(json, "created", xdTime);
		JsonUtils.put(json, "status", status);
		JsonUtils.put(json, "order_status", order_status);
		// The JSONObject returned by JsonUtils.put becomes the nested "hospital" value, so one
		// expression builds and attaches it.
		JsonUtils.put(json, "hospital", JsonUtils.put(new JSONObject(), "name", hospName));
		JsonUtils.put(json, "department", JsonUtils.put(new JSONObject(), "name", depName));
		JsonUtils.put(json, "doctor", JsonUtils.put(new JSONObject(), "name", drName));
		JSONObject patient = new JSONObject();
		JsonUtils.put(patient, "name", name);
		JsonUtils.put(patient, "phone", phone);
		JsonUtils.put(patient, "identity_card", card);
		JsonUtils.put(json, "patient", patient);
		JSONObject expect = new JSONObject();
		JsonUtils.put(expect, "date", date);
		JsonUtils.put(expect, "day", day);
		JsonUtils.put(expect, "shift", shift);
		JsonUtils.put(expect, "time", time);
		JsonUtils.put(expect, "index", index);
		JsonUtils.put(expect, "cost", cost);
		JsonUtils.put(expect, "serviceFee", service_fee);
		JsonUtils.put(expect, "regFee", reg_fee);
		JsonUtils.put(json, "expect", expect);
		return json;
	}

	public String getID() {
		return ID;
	}

	public String getPassword() {
		return password;
	}

	public String getXdTime() {
		return xdTime;
	}

	public int getStatus() {
		return status;
	}

	/**
	 * The lower-case name returns the payment state read from "order_status".
	 */
	public int getorder_status() {
		return order_status;
	}

	public String getHospName() {
		return hospName;
	}

	public String getDepName() {
		return depName;
	}

	public String getDrName() {
		return drName;
	}

	public String getName() {
		return name;
	}

	public String getPhone() {
		return phone;
	}

	public String getCard() {
		return card;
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

	public String getTime() {
		return time;
	}

	public String getIndex() {
		return index;
	}

	public String getCost() {
		return cost;
	}

	public String getService_fee() {
		return service_fee;
	}

	public String getReg_fee() {
		return reg_fee;
	}
}
