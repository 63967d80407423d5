/*
 * Reads and writes the hospital server base URL in the private "url_config" preferences, falling
 * back to a string resource when none is stored.
 */
package com.wellebex.medclientengine.app;

import android.content.Context;
import android.content.SharedPreferences;

import com.wellebex.medclientengine.R;

/**
 * 服务器地址设置（SharedPreferences "url_config"）。
 */
public class UrlConfig {

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("url_config", Context.MODE_PRIVATE);
	}

	/**
	 * 医院服务器地址，不以"/"结尾（调用者自己加"/"和路径）；未设置时为R.string.default_server_url。
	 */
	public static String getHospitalServerUrl(Context context) {
		String url = getPreferences(context).getString("server_url", null);
		// An empty stored value counts as unset.
		if (url == null || url.length() == 0) {
			url = context.getString(R.string.default_server_url);
		}
		return url.endsWith("/") ? url.substring(0, url.length() - 1) : url;
	}

	public static void setHospitalServerUrl(Context context, String url) {
		// Trimmed before storing; null removes the key, so the default applies again.
		getPreferences(context).edit().putString("server_url", url == null ? null : url.trim()).commit();
	}
}
