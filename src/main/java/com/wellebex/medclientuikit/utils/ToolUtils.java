/*
 * Debounces clicks through one static timestamp shared by every caller, so a click anywhere within
 * 500 ms of the last accepted one counts as fast.
 */
package com.wellebex.medclientuikit.utils;

/**
 * 工具方法
 */
public class ToolUtils {

	// 两次点击的最小间隔（毫秒）
	private static final long FAST_CLICK_INTERVAL = 500;

	private static long lastClickTime = 0;

	/**
	 * 距上一次有效点击不到500毫秒即为快速双击
	 */
	public static synchronized boolean isFastDoubleClick() {
		long time = System.currentTimeMillis();
		long timeD = time - lastClickTime;
		// A negative gap, for example after the clock moves back, is accepted and resets the
		// timestamp.
		if (0 <= timeD && timeD < FAST_CLICK_INTERVAL) {
			return true;
		}
		lastClickTime = time;
		return false;
	}
}
