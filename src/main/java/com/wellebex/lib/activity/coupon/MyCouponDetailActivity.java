/*
 * Shows one coupon's details from a JSON string passed under "data" in the config: name,
 * description, a validity line built from "startTime" and "endTime", and an image fetched from
 * "url". The action button is hidden as soon as the layout is bound. A parse failure leaves every
 * field at its layout default.
 */
package com.wellebex.lib.activity.coupon;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponDetailActivity extends BaseActivity {

	private ImageView mImage;
	private TextView mName, mDesc, mtip;
	private Button mBtn;
	private String couponId;

	@Override
	public void renderContentView(Bundle bundle, JSONObject configParams) {
		addMainView(R.layout.activity_coupon_detail);
		mImage = (ImageView) findViewById(R.id.coupon_detail_img);
		mName = (TextView) findViewById(R.id.coupon_detail_name);
		mDesc = (TextView) findViewById(R.id.coupon_detail_desc);
		mBtn = (Button) findViewById(R.id.coupon_detail_btn);
		mtip = (TextView) findViewById(R.id.coupon_detail_tip);
		// Hidden before the config is read, so it stays hidden even when parsing fails.
		mBtn.setVisibility(View.GONE);

		String data = JsonUtils.getStr(configParams, "data");
		try {
			JSONObject json = new JSONObject(data);
			
			// Concatenates the validity prefix, the start time, a separator and the end time
			// exactly as received, with no date formatting.
			String usefulDate = "有效期" + JsonUtils.getStr(json, "startTime") + "至" + JsonUtils.getStr(json, "endTime");  
			
			mtip.setText(usefulDate);
			couponId = JsonUtils.getStr(json, "id");
			mName.setText(JsonUtils.getStr(json, "name"));
			mDesc.setText(JsonUtils.getStr(json, "desc"));
			String strImageUrl = JsonUtils.getStr(json, "url");
			// The download is skipped for an empty URL, leaving the layout's image in place.
			if (!CommonUtils.isEmptyString(strImageUrl)) {
				CloudUtils.downloadImage(this, strImageUrl, new TextResultHandler() {

					@Override
					public void onFailure(int statusCode, String data) {
					}

					@Override
					public void onSuccess(int statusCode, String data) {
						// The success string is passed as the path of the downloaded image file; a
						// null bitmap means decoding failed and the view is left as is.
						Bitmap bt = ImageUtils.decodeBitmapFromImageFile(data);
						if (bt != null) {
							mImage.setImageBitmap(bt);
						}
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

}
