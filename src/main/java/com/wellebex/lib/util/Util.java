/*
 * Static helpers that turn order and goods status codes into display labels, open the main screen
 * with a header-style JSON extra, and check ID card numbers and the sex digit they carry. The sex
 * lookup validates the card first, so null, empty or malformed input gives the unknown label.
 */
package com.wellebex.lib.util;

import android.content.Context;
import android.content.Intent;

import com.wellebex.lib.R;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class Util {
	// 将订单状态和商品状态转为描述文字
	public static String parseStatus(String orderStatus, String goodsStatus) {

		// Unknown or null order codes keep this default label. So does order code 2 with an
		// unlisted goods code: ("2","3") returns it, while ("2","1") returns the shipped label.
		String strStatus = "未支付";
		if ("0".equals(orderStatus)) {
			strStatus = "未支付";
		} else if ("1".equals(orderStatus)) {
			strStatus = "支付中";
		} else if ("2".equals(orderStatus)) {
			if ("0".equals(goodsStatus)) {
				strStatus = "支付完成";
			} else if ("1".equals(goodsStatus)) {
				strStatus = "已发货";
			} else if ("5".equals(goodsStatus)) {
				strStatus = "已领取";
			}
		} else if ("3".equals(orderStatus)) {
			strStatus = "支付失败";
		} else if ("4".equals(orderStatus)) {
			strStatus = "退款中";
		} else if ("5".equals(orderStatus)) {
			strStatus = "退款成功";
		} else if ("6".equals(orderStatus)) {
			strStatus = "退款失败";
		} else if ("9".equals(orderStatus)) {
			strStatus = "交易关闭";
		}

		return strStatus;
	}
	
	/**
	 * Starts whatever handles the main_action string, passing a style JSON under the "json" extra,
	 * the key BaseActivity.onCreate reads. The style's start entry names the main activity, and
	 * the header settings come from CommonUtils.makeHeaderStyle. A JSONException while building it
	 * is printed and nothing starts.
	 */
	public static void gotoMain(Context context) {
		String action = context.getResources().getString(R.string.main_action);
		Intent intent = new Intent(action);
		if (null != intent) {
			JSONObject json = new JSONObject();
			JsonUtils.put(json, "start", "com.wellebex.hospitalcloudclient.activity.MainActivity");
			try {
				// 初始化标题栏的样式
				CommonUtils.makeHeaderStyle(0,
						context.getResources().getString(R.string.app_name),
						null, "navdrawer", "左边", null, null, json);
				intent.putExtra("json", json.toString());
				context.startActivity(intent);
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
	}
	
	
	// 定义身份证规则
	public static final String PATTERN_CARD_ID = "(\\d{14}[0-9a-zA-Z])|(\\d{17}[0-9a-zA-Z])";

	/**
	 * An 18-character card keeps the sex digit second from the end, a 15-character one in its last
	 * place. An odd digit such as 3 gives the male label and an even one the female label. A
	 * letter in that place leaves the unknown label.
	 */
	public static String vaildSexStr(String idCard) {
		String result = "未知";
		if (vaildCardId(idCard)) {
			if (idCard.length() == 18) {
				char sexChar = idCard.charAt(idCard.length() - 2);
				if (Character.isDigit(sexChar)) {
					int sexDigit = Integer.valueOf(String.valueOf(sexChar));
					result = (sexDigit % 2 == 0 ? "女" : "男");
				}
			} else {
				char sexChar = idCard.charAt(idCard.length() - 1);
				if (Character.isDigit(sexChar)) {
					int sexDigit = Integer.valueOf(String.valueOf(sexChar));
					result = (sexDigit % 2 == 0 ? "女" : "男");
				}

			}
		}
		return result;
	}

	/**
	 * matches() must fit the whole string, so only 15- or 18-character values pass, and only their
	 * last character may be a letter.
	 */
	public static boolean vaildCardId(String string) {
		if (isEmpty(string)) {
			return false;
		}
		Pattern p = Pattern.compile(PATTERN_CARD_ID);
		Matcher m = p.matcher(string);
		return m.matches();
	}
	
	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}
}
