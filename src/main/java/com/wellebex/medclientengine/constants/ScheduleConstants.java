/*
 * Defines the four schedule state codes and maps each to its display label.
 */
package com.wellebex.medclientengine.constants;

/**
 * 排班状态。
 */
public class ScheduleConstants {

	/** 可预约 */
	public static final int STATE_AVAILABLE = 1;
	/** 已约满 */
	public static final int STATE_FULL = 2;
	/** 停诊 */
	public static final int STATE_STOPPED = 3;
	/** 未放号 */
	public static final int STATE_NOT_OPEN = 4;

	public static String getStateDesc(int state) {
		// Any other code, such as 0 or a negative value, gets the default label.
		switch (state) {
		case STATE_AVAILABLE:
			return "可预约";
		case STATE_FULL:
			return "已约满";
		case STATE_STOPPED:
			return "停诊";
		case STATE_NOT_OPEN:
			return "未放号";
		default:
			return "不可预约";
		}
	}
}
