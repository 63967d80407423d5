/*
 * Stores app-wide settings in two private SharedPreferences files and reads the installed version
 * code from the package manager. The version code is cached in a static field that starts at -1;
 * init fills it, or it is loaded lazily on first request. Last patient, last report,
 * hospital-dynamic markers and version params live in "app_config". The session cookie shares
 * "url_config" with the server address kept by UrlConfig, and synCookies copies it into WebView's
 * cookie store. Every setter uses commit, so writes reach disk before returning.
 */
package com.wellebex.medclientengine.app;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.webkit.CookieManager;

import com.wellebex.medclientengine.R;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * 应用配置：医院编号、版本、版本参数、最近的就诊人/报告、医院动态、会话cookie。
 */
public class AppConfig {

	/**
	 * 安装的版本号（versionCode），init或首次使用时读取。
	 */
	private static int mVersionCode = -1;

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences("app_config", Context.MODE_PRIVATE);
	}

	/**
	 * cookie与服务器地址同存于"url_config"。
	 */
	private static SharedPreferences getUrlPreferences(Context context) {
		return context.getSharedPreferences("url_config", Context.MODE_PRIVATE);
	}

	/**
	 * 初始化：读取安装的版本号。
	 */
	public static void init(Context context) {
		try {
			PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			mVersionCode = info.versionCode;
		} catch (Exception e) {
			e.printStackTrace();
			// A failed lookup stores 0 instead of leaving -1, so later calls do not retry it.
			mVersionCode = 0;
		}
	}

	/**
	 * 医院编号（R.string.hospital_id）。
	 */
	public static String getHospitalID(Context context) {
		return context.getString(R.string.hospital_id);
	}

	/**
	 * 随升级检查(260)上报的客户端版本号。
	 */
	public static int getUpgradeVersion(Context context) {
		// Only -1 means not yet loaded; 0 from a failed lookup counts as loaded.
		if (mVersionCode < 0) {
			init(context);
		}
		return mVersionCode;
	}

	/**
	 * 与服务器的curUpVersion比较的当前版本号：服务器版本不高于它时不提示升级。
	 */
	public static int getServerVeision(Context context) {
		// Returns the same installed version code as getUpgradeVersion.
		return getUpgradeVersion(context);
	}

	/**
	 * 保存升级检查(260)应答中的版本参数params（如{"doctor_mode":0}）。
	 */
	public static void setVersionParams(Context context, JSONObject params) {
		// Putting null removes the key, after which versionParamInteger returns 0.
		getPreferences(context).edit().putString("version_params", params == null ? null : params.toString()).commit();
	}

	/**
	 * 版本参数的整数值；没有时为0。
	 */
	public static int versionParamInteger(Context context, String key) {
		String str = getPreferences(context).getString("version_params", null);
		if (str == null) {
			return 0;
		}
		// The stored text is reparsed on every call; a parse error is printed and read as 0.
		try {
			return JsonUtils.getInt(new JSONObject(str), key);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 指定包名的应用（如调试用浏览器）是否已安装。
	 */
	public static boolean checkBrowser(Context context, String packageName) {
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/**
	 * 最近的就诊人：{"name","card","id"}；三项都为空时清除。
	 */
	public static void setLastPatient(Context context, String name, String card, String id) {
		String str = "";
		// JSON is stored only if at least one field is non-empty; otherwise "" is written, which
		// reads the same as never set.
		if (!CommonUtils.isEmptyString(name) || !CommonUtils.isEmptyString(card) || !CommonUtils.isEmptyString(id)) {
			JSONObject json = new JSONObject();
			JsonUtils.put(json, "name", name);
			JsonUtils.put(json, "card", card);
			JsonUtils.put(json, "id", id);
			str = json.toString();
		}
		getPreferences(context).edit().putString("last_patient", str).commit();
	}

	/**
	 * 最近的就诊人JSON文本；没有时为""。
	 */
	public static String getLastPatient(Context context) {
		return getPreferences(context).getString("last_patient", "");
	}

	/**
	 * 最近查询的报告：{"name","code","id","type"}；四项都为空时清除。
	 */
	public static void setLastReport(Context context, String name, String code, String id, String type) {
		String str = "";
		// Same rule as setLastPatient: four empty fields store "".
		if (!CommonUtils.isEmptyString(name) || !CommonUtils.isEmptyString(code)
				|| !CommonUtils.isEmptyString(id) || !CommonUtils.isEmptyString(type)) {
			JSONObject json = new JSONObject();
			JsonUtils.put(json, "name", name);
			JsonUtils.put(json, "code", code);
			JsonUtils.put(json, "id", id);
			JsonUtils.put(json, "type", type);
			str = json.toString();
		}
		getPreferences(context).edit().putString("last_report", str).commit();
	}

	/**
	 * 最近查询的报告JSON文本；没有时为""。
	 */
	public static String getLastReport(Context context) {
		return getPreferences(context).getString("last_report", "");
	}

	/**
	 * 已看过的最新医院动态的发布时间（yyyy-MM-dd HH:mm:ss）；没有时为null。
	 */
	public static String getHospitalDynamicNewData(Context context) {
		// No default, so an unset time reads null rather than "".
		return getPreferences(context).getString("dynamic_new_data", null);
	}

	public static void setHospitalDynamicNewData(Context context, String createdTime) {
		getPreferences(context).edit().putString("dynamic_new_data", createdTime).commit();
	}

	/**
	 * 是否有新的医院动态：1有 0无。
	 */
	public static int getHosDynamicIsNew(Context context) {
		return getPreferences(context).getInt("dynamic_is_new", 0);
	}

	public static void setHosDynamicIsNew(Context context, int isNew) {
		getPreferences(context).edit().putInt("dynamic_is_new", isNew).commit();
	}

	/**
	 * 保存的会话cookie（name=value）；没有时为null。
	 */
	public static String getCookie(Context context) {
		return getUrlPreferences(context).getString("cookie", null);
	}

	public static void setCookie(Context context, String cookie) {
		getUrlPreferences(context).edit().putString("cookie", cookie).commit();
	}

	/**
	 * 把会话cookie交给WebView的CookieManager（用于url）。
	 */
	public static void synCookies(Context context, String url) {
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.setAcceptCookie(true);
		String cookie = getCookie(context);
		// Without a stored cookie nothing is set, but accepting cookies and flushing still happen.
		if (cookie != null) {
			cookieManager.setCookie(url, cookie);
		}
		// flush writes the cookie store to disk so a WebView opened next sees the cookie.
		cookieManager.flush();
	}
}
