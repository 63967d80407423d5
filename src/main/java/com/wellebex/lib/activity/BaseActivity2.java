/*
 * Splits rendering into two steps: subclasses build their views in initView, then receive the
 * opener's "data" string, parsed as a JSON object, in fillData.
 */
package com.wellebex.lib.activity;

import android.os.Bundle;
import android.view.View;

import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * 先initView建界面，再fillData填入打开时传来的"data"数据；标题栏右按钮回调onRightClicked
 */
public abstract class BaseActivity2 extends BaseActivity {

	@Override
	public void renderContentView(Bundle bundle, JSONObject json) {
		// initView runs first so that fillData can rely on the views it found.
		initView();

		// 解析传入的数据，没有或无法解析时为null
		JSONObject data = null;
		String strData = JsonUtils.getStr(json, "data");
		// An empty string or one that is not a JSON object, such as a plain URL, leaves data null
		// instead of failing.
		if (null != strData && strData.length() > 0) {
			try {
				data = new JSONObject(strData);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		fillData(data);
	}

	/**
	 * 加载界面，查找控件
	 */
	protected abstract void initView();

	/**
	 * 填充数据
	 * @param data 打开界面时传入的数据，可能为null
	 */
	protected abstract void fillData(JSONObject data);

	@Override
	protected void clickRightButton(View view) {
		onRightClicked();
	}

	/**
	 * 点击标题栏右按钮
	 */
	protected void onRightClicked() {
	}
}
