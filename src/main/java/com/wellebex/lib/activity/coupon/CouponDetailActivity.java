/*
 * Shows one coupon passed in as a JSON string under the "data" parameter and lets a signed-in user
 * take it. renderContentView parses that string, fills the name and description, downloads the
 * image, and remembers the coupon id in couponId. The button sends signed-out users to sign-in, or
 * otherwise calls getCoupon. getCoupon builds the take-coupon path from the hospital id and
 * couponId. It shows the server message on failure and closes the screen on success.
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
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.handler.TextResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class CouponDetailActivity extends BaseActivity {
	private Button mBtn;
	private TextView mName;
	private TextView mDesc;
	private ImageView mImage;
	/**
	 * Set from the parsed "data" and read later when getCoupon builds its URL. It stays null if
	 * parsing fails.
	 */
	private String couponId;
	
	@Override
	public void renderContentView(Bundle inState, JSONObject jsonParameters) {
		addMainView(R.layout.activity_coupon_detail);
		
		mImage = (ImageView)findViewById(R.id.coupon_detail_img);
		mName = (TextView)findViewById(R.id.coupon_detail_name);
		mDesc = (TextView)findViewById(R.id.coupon_detail_desc);
		mBtn = (Button)findViewById(R.id.coupon_detail_btn);
		
		//show coupon
		String jsonStr = JsonUtils.getStr(jsonParameters, "data");
		// If "data" is not valid JSON, the error is printed and the views stay empty. The button
		// is still wired below.
		try {
			JSONObject jsonData = new JSONObject(jsonStr);
			couponId = JsonUtils.getStr(jsonData, "id");
			mName.setText(JsonUtils.getStr(jsonData, "name"));
			mDesc.setText(JsonUtils.getStr(jsonData, "desc"));
			String strImageUrl = JsonUtils.getStr(jsonData, "url");
			// Only a non-empty URL is downloaded. On a failed download the callback does nothing,
			// so the image stays as the layout defines it.
			if(CommonUtils.isEmptyString(strImageUrl) == false) {
				CloudUtils.downloadImage(this, strImageUrl, new TextResultHandler() {
					@Override
					public void onFailure(int statusCode, String strLocalImgPath) {
					}

					@Override
					public void onSuccess(int statusCode, String strLocalImgPath) {
						Bitmap bmpCouponDetail = ImageUtils.decodeBitmapFromImageFile(strLocalImgPath);
						// The bitmap is decoded from the downloaded local file, and a null bitmap
						// from an undecodable file is ignored.
						if(bmpCouponDetail != null) {
							mImage.setImageBitmap(bmpCouponDetail);
						}
					}
				});
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		//take the coupon, signing in first if needed
		mBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sign-in is checked on every click, so a user who signs in and comes back can tap
				// again to take the coupon.
				if(UserManager.isSignin(CouponDetailActivity.this.mThis)) {
					getCoupon();
				} else {
					CloudUtils.gotoSignin(CouponDetailActivity.this.mThis);
				}
			}
		});
	}
	
	protected void getCoupon(){
		try {
            JSONObject jsonRequest = new JSONObject();
            
            JSONObject jsonEntity = new JSONObject();
            jsonEntity.put("model", "coupon");              
            jsonRequest.put("request_entity", jsonEntity);
            jsonRequest.put("request_type", 255);
            CloudUtils.sendRequests(mThis, true, jsonRequest,
                    new JsonResultHandler() {
                        // The request goes to a path built here, e.g. hospital id 12 and couponId
                        // 34 give "hospitals/12/coupons/34/takecoupon".
                        @Override
                        public String serverUrl(){
                            StringBuffer strFormatUrl = new StringBuffer();
                            strFormatUrl.append("hospitals/");
                            strFormatUrl.append(AppConfig.getHospitalID(mThis));                
                            strFormatUrl.append("/coupons/");
                            strFormatUrl.append(couponId);
                            strFormatUrl.append("/takecoupon");
                            return strFormatUrl.toString();
                        }
                        @Override
                        protected void onFailure(int state, JSONObject jsonResponse) {
                        	// On failure the server's "msg" is shown and the screen stays open so
                        	// the user can retry.
                        	MessageUtils.showMessage(mThis, JsonUtils.getStr(jsonResponse, "msg"));
                        }

                        @Override
                        protected void onSuccess(int state, JSONObject jsonResponse) {
                        	// On success a fixed confirmation is shown and the activity finishes,
                        	// returning to the previous screen.
                        	MessageUtils.showMessage(mThis, "领取成功！");
                        	finish();
                        }

                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
	}
}
