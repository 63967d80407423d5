/*
 * Splits a semicolon-separated result string into three fields of the form key={value}.
 */
package com.wellebex.lib.activity.gh.payutil;

/**
 * 支付宝支付结果：解析 resultStatus={…};memo={…};result={…}
 */
public class Result {

	public String resultStatus;
	public String memo;
	public String result;

	public Result(String rawResult) {
		// A null input leaves all three fields null instead of throwing.
		if (null == rawResult) {
			return;
		}
		for (String item : rawResult.split(";")) {
			// resultStatus is tested before result because "resultStatus" also starts with
			// "result"; in the other order the status item would be read as result and fail its
			// prefix check.
			if (item.startsWith("resultStatus")) {
				resultStatus = getValue(item, "resultStatus");
			} else if (item.startsWith("memo")) {
				memo = getValue(item, "memo");
			} else if (item.startsWith("result")) {
				result = getValue(item, "result");
			}
		}
	}

	// 取 key={value} 中的value
	private static String getValue(String content, String key) {
		// Example: for "memo={ok}" the prefix is "memo={" (6 chars), so substring(6, 8) yields
		// "ok"; an item without the braces yields null.
		String prefix = key + "={";
		if (!content.startsWith(prefix) || !content.endsWith("}")) {
			return null;
		}
		return content.substring(prefix.length(), content.length() - 1);
	}

	@Override
	public String toString() {
		return "resultStatus={" + resultStatus + "};memo={" + memo + "};result={" + result + "}";
	}
}
