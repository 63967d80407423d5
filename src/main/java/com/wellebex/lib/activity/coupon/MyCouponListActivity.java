/*
 * Lists the user's coupons for the configured hospital, showing a no-data image instead of the
 * list when none come back. renderContentView binds the views and starts the asynchronous request
 * in initData; the success handler parses the response, installs the adapter and switches views
 * when the list is empty. Tapping a row packs that coupon's batch id, icon URL, name, content and
 * validity dates into a JSON string and opens MyCouponDetailActivity with it, using the same keys
 * that screen reads.
 */
package com.wellebex.lib.activity.coupon;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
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

public class MyCouponListActivity extends BaseActivity {

	private ListView listView;
	/**
	 * Created only when the request succeeds; row clicks read coupons from it.
	 */
	private MyCouponListAdapter adapter;
	private List<CouponData> dataList;
	/**
	 * Shown only when a successful response parses to an empty list.
	 */
	private ImageView img_no_data;

	@Override
	public void renderContentView(Bundle bundle, JSONObject configParams) {
		addMainView(R.layout.activity_coupon_list);
		listView = (ListView) findViewById(R.id.coupon_list);
		img_no_data = (ImageView) findViewById(R.id.img_no_data);
		
		// Asynchronous: the listener below is attached before any data arrives, and rows only
		// exist after onSuccess.
		initData();
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				
				CouponData couponData = (CouponData) adapter.getItem(position);
				
				JSONObject json = new JSONObject();
				// The batch id is sent here as "id", whereas the selection screen sends the crt id
				// under the same key.
				JsonUtils.put(json, "id", couponData.getCpBatchId());
				JsonUtils.put(json, "url", couponData.getCpIcoonUrl());
				JsonUtils.put(json, "name", couponData.getCpName());
				JsonUtils.put(json, "desc", couponData.getCpContent());
				// These two dates feed the detail screen's validity line.
				JsonUtils.put(json, "startTime", couponData.getUseStartTime());
				JsonUtils.put(json, "endTime", couponData.getUseEndTime());
				
				
				// Opens the detail screen with this JSON string as its data; the title and
				// back-button arguments set how that screen's header looks.
				openActivity(makeStyle(MyCouponDetailActivity.class, mModuleType, "我的优惠券", "back", "返回", null, null),
						json.toString());
				
			}
		});
	}
	
	/**
	 * Sends {"request_entity":{"model":"coupon"},"request_type":255} to the hospital-scoped coupon
	 * path.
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
					// The hospital ID is read from app config each time the URL is built.
					return "hospitals/" + AppConfig.getHospitalID(mThis) + "/my/coupons?t=1";
				}

				@Override
				protected void onFailure(int statusCode, JSONObject json) {
					// Shows the server's "msg" field; the list stays empty.
					MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
				}

				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					// Each success builds a fresh list and adapter rather than updating the old
					// one.
					dataList = CouponData.parseCouponListData(json);
					adapter = new MyCouponListAdapter(mThis, dataList);
					listView.setAdapter(adapter);
					
					//没有优惠卷需要显示图片
					if(dataList.size() < 1){
						// The views are never switched back, so a later non-empty load would not
						// show the list again.
						listView.setVisibility(View.GONE);
						img_no_data.setVisibility(View.VISIBLE);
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

			// Child views are looked up only when a row is first inflated; recycled rows reuse the
			// holder stored in the tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.activity_coupon_my_list_item, null);
				viewHolder.view = convertView;
				convertView.setTag(viewHolder);

				viewHolder.label1 = (TextView) convertView.findViewById(R.id.my_coupon_item_name_text);
				viewHolder.label2 = (TextView) convertView.findViewById(R.id.my_coupon_item_desc);
				viewHolder.image1 = (ImageView) convertView.findViewById(R.id.my_coupon_item_image);

			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			final ImageView img = viewHolder.image1;

			CouponData couponData = (CouponData) this.getItem(position);

			if (couponData != null) {
				viewHolder.label1.setText(couponData.getCpName());
						
				// The validity line is a fixed label; the real start and end dates are shown only
				// on the detail screen.
				String usefulDate = "有效期：只限当天有效";
				viewHolder.label2.setText(usefulDate);

				String strImageUrl = couponData.getCpIcoonUrl();
				// Loads the coupon icon asynchronously into this row's image view.
				ImageUtils.loadImage(MyCouponListActivity.this, strImageUrl, 5, img);
			}

			return convertView;
		}
	}
}
