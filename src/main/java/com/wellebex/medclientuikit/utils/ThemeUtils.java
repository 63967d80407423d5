/*
 * Maps a header icon name to its drawable resource id by exact, case-sensitive comparison. Null or
 * any name outside the four handled ones gives 0 rather than an exception.
 */
package com.wellebex.medclientuikit.utils;

import com.wellebex.medclientuikit.R;

/**
 * 标题栏图标名到图片资源的映射
 */
public class ThemeUtils {

	/**
	 * @param iconName 图标名，如"back"
	 * @return 图片资源id，未知的名称返回0
	 */
	public static int get(String iconName) {
		int resId = 0;
		if ("back".equals(iconName)) {
			resId = R.drawable.ic_header_back;
		} else if ("navdrawer".equals(iconName)) {
			resId = R.drawable.ic_header_navdrawer;
		} else if ("add".equals(iconName)) {
			resId = R.drawable.ic_header_add;
		} else if ("refrash".equals(iconName)) {
			resId = R.drawable.ic_header_refrash;
		}
		return resId;
	}
}
