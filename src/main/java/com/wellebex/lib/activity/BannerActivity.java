/*
 * Shows a web page whose address comes from the opener's "data" field, with JavaScript turned on.
 */
package com.wellebex.lib.activity;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.wellebex.lib.R;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * 在WebView中打开一个链接（data为链接地址），用于banner和文章页面
 */
public class BannerActivity extends BaseActivity {

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject json) {
		addMainView(R.layout.screens_banner);
		WebView webView = (WebView) findViewById(R.id.scr_banner_web);
		webView.getSettings().setJavaScriptEnabled(true);
		// 页面内的链接仍在本页打开
		webView.setWebViewClient(new WebViewClient());
		// The whole data value is the URL, not a JSON object.
		String url = JsonUtils.getStr(json, "data");
		// With no address, the WebView is left blank rather than loading anything.
		if (!CommonUtils.isEmptyString(url)) {
			webView.loadUrl(url);
		}
	}
}
