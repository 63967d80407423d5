/*
 * Shows the signed-in user's coupons for the configured hospital so that one can be picked and
 * handed back to the calling screen. renderContentView binds the views, sets the cancel button's
 * visibility from the incoming config, then starts the asynchronous load in initData, whose
 * success handler builds the adapter and fills the list. Tapping a row finishes with result code 1
 * and the coupon as a JSON string; the cancel button finishes with result code 2 and no extras.
 * The cancel button is also hidden once the server returns an empty list.
 */
package com.wellebex.lib.activity.coupon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.util.ViewHolder;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.CouponData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCouponAvailableListActivity extends BaseActivity {

	private ListView listView;
	/**
	 * Created only inside the success handler, so it stays null until the coupon request succeeds;
	 * the row click handler reads items from it.
	 */
	private MyCouponListAdapter adapter;
	private List<CouponData> dataList;
	private Button bntCancel;
	
	@Override
	public void renderContentView(Bundle bundle, JSONObject configParams) {
		addMainView(R.layout.activity_coupon_list);
		listView = (ListView) findViewById(R.id.coupon_list);
		bntCancel = (Button) findViewById(R.id.mysticking_cancel_btn);

		// The config carries a nested JSON string under "data"; only an "access" of "fromOrder"
		// shows the cancel button. If that string fails to parse, the catch leaves the button at
		// its layout default.
		String data = JsonUtils.getStr(configParams, "data");
		try {
			JSONObject json = new JSONObject(data);
			String access = JsonUtils.getStr(json, "access");
			if("fromOrder".equals(access)){
				bntCancel.setVisibility(View.VISIBLE);
			}else{
				bntCancel.setVisibility(View.GONE);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		// The request is asynchronous, so the list is still empty when the listeners below are
		// attached.
		initData();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				// The position indexes the adapter's list, which is the same dataList parsed from
				// the last successful response.
				CouponData couponData = (CouponData) adapter.getItem(position);
				
				JSONObject json = new JSONObject();
				// The crt id is sent here, while the browsing list sends the batch id for the same
				// "id" key.
				JsonUtils.put(json, "id", couponData.getCrtId());
				JsonUtils.put(json, "url", couponData.getCpIcoonUrl());
				JsonUtils.put(json, "name", couponData.getCpName());
				JsonUtils.put(json, "desc", couponData.getCpContent());
				JsonUtils.put(json, "faceAmount", couponData.getFaceAmount());
				
				Intent data = new Intent();
				data.putExtra("selectItem", json.toString());
				// The caller tells a selection (1) from a cancel (2) by result code; only code 1
				// carries the "selectItem" extra.
				setResult(1, data);

				finish();
			}
		});
		
		bntCancel.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent data = new Intent();
				setResult(2, data);
				finish();
			}
		});
	}
	
	/**
	 * Builds the body {"request_entity":{"model":"coupon"},"request_type":255} and sends it to the
	 * hospital-scoped coupon path; JSONException can only come from the puts here.
	 */
	private void initData() {
		try {
			JSONObject jsonRequest = new JSONObject();
			JSONObject jsonEntity = new JSONObject();
			jsonEntity.put("model", "coupon");
			jsonRequest.put("request_entity", jsonEntity);
			jsonRequest.put("request_type", 255);

			CloudUtils.sendRequests(mThis, true, jsonRequest, new JsonResultHandler() {
				@Override
				public String serverUrl() {
					return "hospitals/" + AppConfig.getHospitalID(mThis) + "/my/coupons?t=1";
				}

				@Override
				protected void onFailure(int statusCode, JSONObject json) {
					// The failure message is taken from the server's "msg" field.
					MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
				}

				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					// Each success replaces both the list and the adapter rather than updating the
					// old adapter.
					dataList = CouponData.parseCouponListData(json);
					adapter = new MyCouponListAdapter(mThis, dataList);
					listView.setAdapter(adapter);
					
					//没有可用的优惠券时隐藏取消按钮
					if(dataList.size() < 1) {
						bntCancel.setVisibility(View.GONE);
					}
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private class MyCouponListAdapter extends CustomListAdapter<CouponData> {

		public MyCouponListAdapter(Context context, List<CouponData> list) {
			super(context, list);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.activity_coupon_my_list_item, null);
				viewHolder.view = convertView;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// These lookups run on every call, for new and recycled rows alike, so the holder is
			// refreshed even when the view is reused.
			viewHolder.label1 = (TextView) convertView.findViewById(R.id.my_coupon_item_name_text);
			viewHolder.label2 = (TextView) convertView.findViewById(R.id.my_coupon_item_desc);
			viewHolder.image1 = (ImageView) convertView.findViewById(R.id.my_coupon_item_image);

			final ImageView img = viewHolder.image1;

			CouponData couponData = (CouponData) this.getItem(position);

			if (couponData != null) {
				viewHolder.label1.setText(couponData.getCpName());
				
				// The validity line is a fixed label, not taken from the coupon's own dates.
				String usefulDate = "有效期：只限当天有效";
				viewHolder.label2.setText(usefulDate);

				String strImageUrl = couponData.getCpIcoonUrl();
				ImageUtils.loadImage(MyCouponAvailableListActivity.this, strImageUrl, 5, img);
			}

			return convertView;
		}
	}
}
