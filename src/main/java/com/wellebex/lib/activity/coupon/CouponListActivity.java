/*
 * Loads the hospital's coupons from the server into a list and shows each row's name and icon. A
 * row tap packs that coupon's id, icon URL, name and content into JSON under the keys
 * CouponDetailActivity reads, and opens that screen. initData is called from renderContentView and
 * again from every onResume, so the list reloads on each return. A successful load replaces both
 * dataList and adapter, and the click listener reads items through that field.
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

public class CouponListActivity extends BaseActivity {
	private ListView listView;
	/**
	 * Replaced on each successful load and read by the item click listener. It is null until the
	 * first response arrives.
	 */
	private CouponListAdapter adapter;
	private List<CouponData> dataList;

	@Override
	public void renderContentView(Bundle inState, JSONObject jsonParameters) {
		addMainView(R.layout.activity_coupon_list);

		listView = (ListView) findViewById(R.id.coupon_list);

		initData();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
					int position, long id) {
				CouponData couponData = (CouponData) adapter.getItem(position);
				JSONObject json = new JSONObject();
				JsonUtils.put(json, "id", couponData.getCpBatchId());
				JsonUtils.put(json, "url", couponData.getCpIcoonUrl());
				JsonUtils.put(json, "name", couponData.getCpName());
				JsonUtils.put(json, "desc", couponData.getCpContent());
				openActivity(
						makeStyle(CouponDetailActivity.class, mModuleType,
								"优惠券", "back", "返回", null, null), json
								.toString());
			}
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading here refreshes the list whenever the screen returns to the front, for example
		// after a coupon detail screen finishes.
		initData();
	}

	private void initData() {
		try {
			JSONObject jsonRequest = new JSONObject();

			JSONObject jsonEntity = new JSONObject();
			jsonEntity.put("model", "coupon");
			jsonRequest.put("request_entity", jsonEntity);
			jsonRequest.put("request_type", 255);
			CloudUtils.sendRequests(mThis, true, jsonRequest,
					new JsonResultHandler() {
						@Override
						public String serverUrl() {
							// The list path is built from the hospital id, e.g. 12 gives
							// "hospitals/12/coupons".
							StringBuffer strFormatUrl = new StringBuffer();
							strFormatUrl.append("hospitals/");
							strFormatUrl.append(AppConfig
									.getHospitalID(mThis));
							strFormatUrl.append("/coupons");
							return strFormatUrl.toString();
						}

						@Override
						protected void onFailure(int state,
								JSONObject jsonResponse) {
							// On failure the server's "msg" is shown and the previous adapter, if
							// any, is kept.
							MessageUtils.showMessage(mThis, JsonUtils.getStr(
									jsonResponse, "msg"));
						}

						@Override
						protected void onSuccess(int state,
								JSONObject jsonResponse) {
							// The parsed list and a fresh adapter replace the old ones together,
							// so clicks and rows read the same data.
							dataList = CouponData
									.parseCouponListData(jsonResponse);
							adapter = new CouponListAdapter(mThis, dataList);
							listView.setAdapter(adapter);
						}
					});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private class CouponListAdapter extends CustomListAdapter<CouponData> {
		public CouponListAdapter(Context context, List<CouponData> data) {
			super(context, data);
		}

		/**
		 * This appends to the adapter's backing list.
		 */
		public void addDataItem(CouponData item) {
			this.mData.add(item);
		}

		public void addDataList(List<CouponData> items) {
			this.mData.addAll(items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;

			// A holder is created once per inflated row and kept as the row's tag, and recycled
			// rows get it back from that tag.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = this.mInflater.inflate(
						R.layout.activity_coupon_list_item, null);
				viewHolder.view = convertView;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}

			// The views are looked up again on every call, so the holder always points at this
			// row's own views.
			viewHolder.label1 = (TextView) convertView
					.findViewById(R.id.coupon_item_name_text);
			viewHolder.label2 = (TextView) convertView
					.findViewById(R.id.coupon_item_desc);
			viewHolder.image1 = (ImageView) convertView
					.findViewById(R.id.coupon_item_image);
			ImageView img = viewHolder.image1;

			CouponData item = (CouponData) getItem(position);
			// Only the name and icon are set here. label2 is bound but not filled, and a null item
			// leaves the recycled contents in place.
			if (item != null) {
				viewHolder.label1.setText(item.getCpName());

				String strImageUrl = item.getCpIcoonUrl();
				// The value 5 is passed directly here, whereas the consultation list reads its
				// value from a dimension resource.
				ImageUtils.loadImage(CouponListActivity.this, strImageUrl, 5,
						img);
			}
			return convertView;
		}
	}
}
