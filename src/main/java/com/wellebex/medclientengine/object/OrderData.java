/*
 * Holds one order read from the server's JSON, including its list of goods. The JSON constructor
 * copies ten string keys and then builds a GoodsData for each element of the nested "goods" array.
 * parseOrderListData does the same one level up, building one order per element of "items". There
 * is no toJson, so values reach other code only through the getters.
 */
package com.wellebex.medclientengine.object;

import com.wellebex.medutilities.JsonUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 贴敷商品订单。状态与金额都按字符串保存。
 */
public class OrderData implements Serializable {
	private static final long serialVersionUID = 2586401958232744180L;
	private String order_id;		// 订单号
	private String pay_no;			// 支付单号
	private String acc_pay_no;		// 支付宝交易号
	private String subject;			// 订单标题
	private String order_status;	// 订单状态
	private String goods_status;	// 商品状态
	/**
	 * Money and status values stay as the server's strings; any arithmetic or comparison needs the
	 * caller to parse them first.
	 */
	private String coupon;			// 优惠券减免金额
	private String amount;			// 实付金额
	private String create_time;		// 下单时间
	private String identity_card;	// 购买人身份证号
	/**
	 * Initialized at declaration, so the list is empty rather than null when the "goods" lookup
	 * returns null.
	 */
	private List<GoodsData> listGoods = new ArrayList<GoodsData>();	// 商品

	public OrderData() {
	}

	public OrderData(JSONObject jsonObject) {
		order_id = JsonUtils.getStr(jsonObject, "order_id");
		pay_no = JsonUtils.getStr(jsonObject, "pay_no");
		acc_pay_no = JsonUtils.getStr(jsonObject, "acc_pay_no");
		subject = JsonUtils.getStr(jsonObject, "subject");
		order_status = JsonUtils.getStr(jsonObject, "order_status");
		goods_status = JsonUtils.getStr(jsonObject, "goods_status");
		coupon = JsonUtils.getStr(jsonObject, "coupon");
		amount = JsonUtils.getStr(jsonObject, "amount");
		create_time = JsonUtils.getStr(jsonObject, "create_time");
		identity_card = JsonUtils.getStr(jsonObject, "identity_card");
		JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "goods");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				listGoods.add(new GoodsData(jsonArray.optJSONObject(i)));
			}
		}
	}

	/**
	 * 读取"items"，没有时返回空列表。
	 */
	public static List<OrderData> parseOrderListData(JSONObject jsonObject) {
		List<OrderData> list = new ArrayList<OrderData>();
		JSONArray jsonArray = JsonUtils.getJsonArray(jsonObject, "items");
		if (jsonArray != null) {
			for (int i = 0; i < jsonArray.length(); i++) {
				list.add(new OrderData(jsonArray.optJSONObject(i)));
			}
		}
		return list;
	}

	public String getOrder_id() {
		return order_id;
	}

	public String getPay_no() {
		return pay_no;
	}

	public String getAcc_pay_no() {
		return acc_pay_no;
	}

	public String getSubject() {
		return subject;
	}

	public String getOrder_status() {
		return order_status;
	}

	public String getGoods_status() {
		return goods_status;
	}

	public String getCoupon() {
		return coupon;
	}

	public String getAmount() {
		return amount;
	}

	public String getCreate_time() {
		return create_time;
	}

	public String getIdentity_card() {
		return identity_card;
	}

	/**
	 * Returns the internal list itself, so any change a caller makes to it shows up in this order.
	 */
	public List<GoodsData> getListGoods() {
		return listGoods;
	}
}
