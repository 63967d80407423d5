/*
 * Validates identity numbers and builds the header style JSON for screens. ID checking reads the
 * birth date out of the number and, for 18 characters, compares a weighted checksum with the last
 * character. makeHeaderStyle writes into a JSONObject the caller owns and uses makeButton to leave
 * out buttons that have neither icon nor text.
 */
package com.wellebex.medutilities;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 通用工具。
 */
public class CommonUtils {

	private static final int[] ID_WEIGHTS = { 7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2 };
	private static final char[] ID_CHECKS = { '1', '0', 'X', '9', '8', '7', '6', '5', '4', '3', '2' };

	public static boolean isEmptyString(String str) {
		return str == null || str.length() == 0;
	}

	/**
	 * 身份证号校验：18位（前17位数字、出生日期、校验码）或15位（全数字、出生日期）。
	 */
	public static boolean isValidIDNumber(String idNumber) {
		if (idNumber == null) {
			return false;
		}
		// Trimming and upper-casing let surrounding spaces and a lower-case x check character
		// pass.
		String id = idNumber.trim().toUpperCase();
		if (id.length() == 15) {
			// Fifteen-character numbers hold a two-digit year at positions 6 to 11, so 19 is
			// prefixed to form yyyyMMdd; they have no check character. The regex runs first, so
			// isValidDate only sees digits.
			return id.matches("\\d{15}") && isValidDate("19" + id.substring(6, 12));
		}
		// The short-circuit order matters here, because the length and pattern checks guard the
		// substring and parseInt calls inside isValidDate.
		if (id.length() != 18 || !id.matches("\\d{17}[0-9X]") || !isValidDate(id.substring(6, 14))) {
			return false;
		}
		int sum = 0;
		for (int i = 0; i < 17; i++) {
			sum += (id.charAt(i) - '0') * ID_WEIGHTS[i];
		}
		// Each digit is multiplied by ID_WEIGHTS at the same index and summed, and the sum modulo
		// 11 indexes ID_CHECKS. For example, a sum of 189 gives 189 % 11 = 2, so the last
		// character must be X.
		return ID_CHECKS[sum % 11] == id.charAt(17);
	}

	/**
	 * yyyyMMdd是否为合法日期。
	 */
	private static boolean isValidDate(String yyyyMMdd) {
		int year = Integer.parseInt(yyyyMMdd.substring(0, 4));
		int month = Integer.parseInt(yyyyMMdd.substring(4, 6));
		int day = Integer.parseInt(yyyyMMdd.substring(6, 8));
		// Years are bounded only from below, so any later year passes.
		if (year < 1800 || month < 1 || month > 12 || day < 1) {
			return false;
		}
		int[] days = { 31, 28, 31, 30, 31, 30, 31, 31, 30, 31, 30, 31 };
		// Under this rule 1900 is not a leap year, so February of 1900 allows only 28 days.
		boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
		int max = (month == 2 && leap) ? 29 : days[month - 1];
		return day <= max;
	}

	/**
	 * 写入标题栏样式：json.type 与 json.config.header.{title, titleBtn{icon}, leftBtn{icon,text},
	 * rightBtn{icon,text}}。图标与文字都为空的按钮不写。
	 */
	public static void makeHeaderStyle(int type, String title, String titleIcon,
			String leftIcon, String leftText, String rightIcon, String rightText,
			JSONObject json) throws JSONException {
		// This overwrites type and config in the given object and keeps its other keys.
		json.put("type", type);

		JSONObject header = new JSONObject();
		// A null title is left out but an empty one is written; icons and button fields are
		// written only when non-empty.
		if (title != null) {
			header.put("title", title);
		}
		if (!isEmptyString(titleIcon)) {
			header.put("titleBtn", new JSONObject().put("icon", titleIcon));
		}
		JSONObject btn = makeButton(leftIcon, leftText);
		if (btn != null) {
			header.put("leftBtn", btn);
		}
		btn = makeButton(rightIcon, rightText);
		if (btn != null) {
			header.put("rightBtn", btn);
		}

		// The header object is always written, even when it has no entries.
		JSONObject config = new JSONObject();
		config.put("header", header);
		json.put("config", config);
	}

	private static JSONObject makeButton(String icon, String text) throws JSONException {
		if (isEmptyString(icon) && isEmptyString(text)) {
			return null;
		}
		JSONObject btn = new JSONObject();
		if (!isEmptyString(icon)) {
			btn.put("icon", icon);
		}
		if (!isEmptyString(text)) {
			btn.put("text", text);
		}
		return btn;
	}
}
