/*
 * Records, in a private preferences file, whether a guide mask has been shown, keyed by screen
 * class name and image id.
 */
package com.wellebex.med.annotation.inject;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 引导蒙版是否已显示，按界面类名和图片id记录
 */
public class SharedPreferencesConfig {

	private static final String PREFS_NAME = "mask_config";

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
	}

	public static boolean getShowMaskYetOrNot(Context context, String className, int imageId) {
		// The key is className_imageId, e.g. "MainActivity_5"; a key never set reads false.
		return getPreferences(context).getBoolean(className + "_" + imageId, false);
	}

	public static void setShowMaskYetOrNot(Context context, String className, int imageId) {
		// commit writes synchronously, so the mark is on disk before the call returns.
		getPreferences(context).edit().putBoolean(className + "_" + imageId, true).commit();
	}
}
