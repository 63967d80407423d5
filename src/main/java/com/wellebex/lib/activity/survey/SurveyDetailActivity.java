/*
 * Shows one of two survey templates in a WebView. renderContentView parses the data extra, picks
 * the template by freeType, and builds the page URL from the hospital server URL, the hospital id
 * and the current user id. It then syncs cookies for that URL and loads the page with JavaScript
 * enabled.
 */
package com.wellebex.lib.activity.survey;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.wellebex.lib.R;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.app.UrlConfig;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SurveyDetailActivity extends BaseActivity implements View.OnClickListener{

	private WebView webview;

	@Override
	public void renderContentView(Bundle savedInstanceState,
			JSONObject extraJson) {
		addMainView(R.layout.activity_freedetail);
		webview = (WebView)findViewById(R.id.fee_webview);
		String extra_data = JsonUtils.getStr(extraJson, "data");
		try {
			JSONObject data = new JSONObject(extra_data);
			int freeType  = JsonUtils.getInt(data, "freeType");
			String url = "";
			String serverUrl = UrlConfig.getHospitalServerUrl(this);
			String hid = JsonUtils.getStr(data, "hid");
			// A missing hid in the extra falls back to the hospital id from AppConfig.
			if (hid == null) {
				hid = AppConfig.getHospitalID(this);
			}
			if (freeType == 1) {
				url = serverUrl + "/survey/v1/hospitals/"+hid+"/templates/8a22b37c4aeb3bf7014af089b95e0345/content.html?u="+UserManager.getUserId(mThis);
			}else if (freeType == 2) {
				url = serverUrl + "/survey/v1/hospitals/"+hid+"/templates/8a22b37c4aeb3bf7014af0927c480353/content.html?u="+UserManager.getUserId(mThis);
			}
			AppConfig.synCookies(this,url);
			webview.getSettings().setJavaScriptEnabled(true);
			webview.loadUrl(url);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}

}
