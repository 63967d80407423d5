/*
 * Stand-in for the Alipay SDK's PayTask (com.alipay.sdk.app), which no registry serves. No payment is
 * made: pay() answers "user cancelled" (resultStatus 6001, unpaid) unless a test's own call set another
 * answer with setNextResult.
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {
	private static final String UNPAID = "resultStatus={6001};memo={用户取消};result={}";
	private static String nextResult = null;

	public PayTask(Activity activity) {
	}

	/** 测试用：下一次 pay() 的回答（只用一次） */
	public static synchronized void setNextResult(String result) {
		nextResult = result;
	}

	public String pay(String orderInfo) {
		synchronized (PayTask.class) {
			String result = nextResult != null ? nextResult : UNPAID;
			nextResult = null;
			return result;
		}
	}

	public String getVersion() {
		return "standin";
	}
}
