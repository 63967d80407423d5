/*
 * Turns coupon JSON objects into read-only CouponData values. parseCouponListData walks the
 * "items" array of a response and builds one instance per element through the JSON constructor,
 * and callers then read the fields through the getters. All twelve fields are kept as the strings
 * JsonUtils.getStr returns, with no parsing of numbers or dates.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class CouponData implements Serializable{
	private static final long serialVersionUID = 6910402332427114165L;

	private String cpBatchId;	//优惠券批次
	private String cpBatchNo;	//优惠券批次号
	private String cpName;		//优惠券名称
	private String crtId;		//优惠券id
	private String deductType;		//优惠券类型
	/**
	 * The amount, rate and threshold stay strings, so any arithmetic on them needs parsing by the
	 * caller.
	 */
	private String faceAmount;		//抵扣金额
	private String discountRate;		//折扣
	private String conditionAmount;		//满足那笔钱
	private String cpContent;		//优惠券说明
	private String cpIcoonUrl;		//优惠券ico url
	private String useStartTime;		//有效开始日期
	private String useEndTime;		//有效终止日期

	public CouponData() {
		super();
	}

	/**
	 * Each field is read from the key of the same name, except crtId, which comes from the "id"
	 * key.
	 */
	public CouponData(JSONObject jsonObject) {
		cpBatchId = JsonUtils.getStr(jsonObject, "cpBatchId");
		cpBatchNo = JsonUtils.getStr(jsonObject, "cpBatchNo");
		cpName = JsonUtils.getStr(jsonObject, "cpName");
		crtId = JsonUtils.getStr(jsonObject, "id");
		deductType = JsonUtils.getStr(jsonObject, "deductType");
		faceAmount = JsonUtils.getStr(jsonObject, "faceAmount");
		discountRate = JsonUtils.getStr(jsonObject, "discountRate");
		conditionAmount = JsonUtils.getStr(jsonObject, "conditionAmount");
		cpContent = JsonUtils.getStr(jsonObject, "cpContent");
		cpIcoonUrl = JsonUtils.getStr(jsonObject, "cpIcoonUrl");
		useStartTime = JsonUtils.getStr(jsonObject, "useStartTime");
		useEndTime = JsonUtils.getStr(jsonObject, "useEndTime");
	}

	/**
	 * Always returns a list, never null; it is empty when "items" is absent. Each element is cast
	 * to JSONObject, and list order follows array order.
	 */
	public static List<CouponData> parseCouponListData(JSONObject jsonObject) {
		List<CouponData> listCoupon = new ArrayList<CouponData>();
		JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "items");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				JSONObject js = (JSONObject)jsonArray.opt(i);
				CouponData couponData = new CouponData(js);
				listCoupon.add(couponData);
			}
			return listCoupon;
		} else {
			return listCoupon;
		}
	}


	public String getCpBatchId() {
		return cpBatchId;
	}

	public String getCpBatchNo() {
		return cpBatchNo;
	}

	public String getCpName() {
		return cpName;
	}

	public String getCrtId() {
		return crtId;
	}

	public String getDeductType() {
		return deductType;
	}

	public String getFaceAmount() {
		return faceAmount;
	}

	public String getDiscountRate() {
		return discountRate;
	}

	public String getConditionAmount() {
		return conditionAmount;
	}

	public String getCpContent() {
		return cpContent;
	}

	public String getCpIcoonUrl() {
		return cpIcoonUrl;
	}

	public String getUseStartTime() {
		return useStartTime;
	}

	public String getUseEndTime() {
		return useEndTime;
	}


}
