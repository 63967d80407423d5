/*
 * Shows a floor plan image loaded from the "url" field of the data JSON.
 */
package com.wellebex.lib.activity.hospital;

import android.widget.ImageView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * 医院平面图（data为医院的planegraph：{"url"}）
 */
public class HosptialFloorActivity extends BaseActivity2 {

	private ImageView mImage;

	@Override
	protected void initView() {
		addMainView(R.layout.screens_floor);
		mImage = (ImageView) findViewById(R.id.scr_floor_image);
	}

	@Override
	protected void fillData(JSONObject data) {
		// The image loads through ImageUtils into mImage, which must already have been found in
		// initView.
		ImageUtils.loadImage(mThis, JsonUtils.getStr(data, "url"), 0, mImage);
	}
}
