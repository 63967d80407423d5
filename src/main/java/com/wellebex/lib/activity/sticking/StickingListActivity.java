/*
 * Lists the hospital's goods in pages and opens the detail screen for a tapped item. The first
 * page comes from initData. If the response holds a non-blank nextPageToken, a footer button is
 * added, and each tap requests the page for the current token and appends it through loadMoreData.
 * nextPageToken is shared by these steps: each response overwrites it, and the next request reads
 * it. A separate coupon query decides whether the tip banner with its coupon link stays visible.
 */
package com.wellebex.lib.activity.sticking;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.coupon.CouponListActivity;
import com.wellebex.lib.util.ViewHolder;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.GoodsData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medutilities.ImageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StickingListActivity extends BaseActivity {

	private ListView listView;
	private StickingListAdapter adapter;
	private List<GoodsData> dataList;
	private Button loadMoreButton;
	/**
	 * Footer holding the load-more button, inflated once and added to the list only when a further
	 * page exists.
	 */
	private View loadMoreView = null;
	/**
	 * Runs the delayed page request; it is created with the activity, so its posted work runs on
	 * the main thread.
	 */
	private Handler moreHandler = new Handler();
	/**
	 * Token for the next page from the latest goods response; null or blank means there are no
	 * more pages.
	 */
	private String nextPageToken = "";
	
	private RelativeLayout mTipLayout;
	private TextView closeTip;
	private TextView mGetCoupon;
	
	/**
	 * 渲染content内容
	 * 
	 * @param savedInstanceState
	 * @param data
	 */
	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject data) {
		addMainView(R.layout.activity_module_sticking_list);

		listView = (ListView) findViewById(R.id.sticking_list);
		mTipLayout = (RelativeLayout) findViewById(R.id.sticking_list_tip_layout);
		closeTip = (TextView) findViewById(R.id.sticking_list_tip_close);
		mGetCoupon = (TextView) findViewById(R.id.sticking_list_getcoupon);
		
		
		// 初始化加载更多页面
		loadMoreView = getLayoutInflater().inflate(R.layout.page_loadmore_list,
				null);
		loadMoreButton = (Button) loadMoreView
				.findViewById(R.id.loadMoreButton);

		// Both requests are sent together and answered independently, so the banner and the list
		// do not wait for each other.
		check();
		initData();

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The tapped item's id is passed to the detail screen as a JSON object with an
				// "id" key.
				GoodsData goodsData = (GoodsData) adapter.getItem(position);
				JSONObject json = new JSONObject();
				JsonUtils.put(json, "id", goodsData.getId());
				openActivity(makeStyle(StickingDetailActivity.class, mModuleType, "贴敷专区", "back", "返回", null, null), json.toString());
			}

		});
		
		closeTip.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Hides the tip for this screen only; nothing is stored.
				mTipLayout.setVisibility(View.GONE);
				
			}
		});
		
		mGetCoupon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openActivity(makeStyle(CouponListActivity.class, mModuleType, "优惠券", "back", "返回", null, null), null);
			}
		});
	}

	/**
	 * The coupon request only decides the tip banner: it stays as laid out unless "items" is
	 * missing or empty, e.g. "items": [] hides it.
	 */
	private void check() {
		try {
			JSONObject req = new JSONObject();
			JSONObject jsonEntity = new JSONObject();
			jsonEntity.put("model", "coupon");
			req.put("request_entity", jsonEntity);
			int reqType = 0xff;
			req.put("request_type", reqType);
			CloudUtils.sendRequests(mThis, true, req, new JsonResultHandler() {

				@Override
				public String serverUrl() {
					return "hospitals/" + AppConfig.getHospitalID(mThis)
							+ "/coupons";
				}

				@Override
				protected void onFailure(int statusCode, JSONObject json) {
					MessageUtils.showMessage(mThis, "网络请求失败！");
				}

				@Override
				protected void onSuccess(int statusCode, JSONObject json) {
					JSONArray data = JsonUtils.getJsonArray(json, "items");
					if(data == null){
						mTipLayout.setVisibility(View.GONE);
					}else if(data.length()==0){
						mTipLayout.setVisibility(View.GONE);
					}		
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	private void initData() {
		try {
			JSONObject req = new JSONObject();
			JSONObject jsonEntity = new JSONObject();
			jsonEntity.put("model", "good");
			req.put("request_entity", jsonEntity);
			int reqType = 0xff;
			req.put("request_type", reqType);
			CloudUtils.sendRequests(mThis, true, req, new JsonResultHandler() {

				@Override
				public String serverUrl() {
					return "hospitals/" + AppConfig.getHospitalID(mThis)
							+ "/goods";
				}

				@Override
				protected void onSuccess(int statusCode, JSONObject json) {

					// Stored before the list is built, because the load-more request reads this
					// field later.
					nextPageToken = JsonUtils.getStr(json, "nextPageToken");

					dataList = GoodsData.parseGoodsListData(json);
					if (nextPageToken != null
							&& nextPageToken.trim().length() > 0) {

						// The load-more listener is wired only when a further page exists.
						loadMoreButton.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								loadMoreButton.setText("正在加载中...");
								// 这一页回来之前不再发同一页的请求
								loadMoreButton.setEnabled(false);

								// The request is posted through moreHandler and sent 100 ms later,
								// not directly inside the click.
								moreHandler.postDelayed(new Runnable() {
									@Override
									public void run() {
										try {
											JSONObject req = new JSONObject();
											JSONObject jsonEntity = new JSONObject();
											jsonEntity.put("model", "good");
											req.put("request_entity", jsonEntity);
											int reqType = 0xff;
											req.put("request_type", reqType);
											CloudUtils.sendRequests(mThis, true, req, new JsonResultHandler() {

												@Override
												public String serverUrl() {
													// The URL is built when the request runs and reads
													// nextPageToken at that moment, so it asks for the
													// page after the last one received.
													return "hospitals/" + AppConfig.getHospitalID(mThis)
															+ "/goods?p="+nextPageToken;
												}

												@Override
												protected void onSuccess(int statusCode, JSONObject json) {
													loadMoreData(json);
												}

												@Override
												protected void onFailure(int statusCode, JSONObject json) {
													// On failure the button is enabled again so the same
													// page can be requested again.
													loadMoreButton.setEnabled(true);
													MessageUtils.showMessage(mThis, "网络请求失败！");
												}
											});

										} catch (JSONException e) {
											e.printStackTrace();
										}
									}
								}, 100);
							}
						});
					}

					// Only a non-blank token adds the footer, the one that its button loads.
					if (nextPageToken != null && nextPageToken.trim().length() > 0) {
						listView.addFooterView(loadMoreView);
					}

					// The adapter is built from the first page; loadMoreData appends later pages
					// to this same adapter.
					adapter = new StickingListAdapter(StickingListActivity.this,
							dataList);

					listView.setAdapter(adapter);

				}

				@Override
				protected void onFailure(int statusCode, JSONObject json) {
					MessageUtils.showMessage(mThis, "网络请求失败！");
				}
			});
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Stores the new token, appends the page's items to the adapter, and enables the button again;
	 * it relies on initData having already created the adapter.
	 */
	private void loadMoreData(JSONObject json) {
		 nextPageToken = JsonUtils.getStr(json, "nextPageToken");

		new GoodsData();
		List<GoodsData> items = GoodsData.parseGoodsListData(json);

		// Appending does not redraw the list, so notifyDataSetChanged must follow.
		adapter.addDataList(items);
		adapter.notifyDataSetChanged();
		loadMoreButton.setEnabled(true);

		// A page with a blank token ends paging: the footer is hidden but stays attached to the
		// list.
		if (nextPageToken != null && nextPageToken.trim().length() > 0) {
			loadMoreButton.setText("查看更多...");
		} else {
			loadMoreView.setVisibility(View.GONE);
		}
	}

	/**
	 * Keeps its rows in the superclass's mData list and inflates rows with its mInflater.
	 */
	private class StickingListAdapter extends CustomListAdapter<GoodsData> {
		public StickingListAdapter(Context context, List<GoodsData> data) {
			super(context, data);
		}

		public void addDataItem(GoodsData item) {
			mData.add(item);
		}

		public void addDataList(List<GoodsData> items) {
			mData.addAll(items);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder viewHolder;
			// A holder is made and tagged once for each inflated row and fetched from the tag when
			// a row is recycled; the child views are still looked up on every call.
			if (convertView == null) {
				viewHolder = new ViewHolder();
				convertView = mInflater.inflate(
						R.layout.activity_module_sticking_list_item, null);
				viewHolder.view = convertView;
				convertView.setTag(viewHolder);
			} else {
				viewHolder = (ViewHolder) convertView.getTag();
			}
			viewHolder.label1 = (TextView) convertView
					.findViewById(R.id.sticking_item_name_text);
			viewHolder.label2 = (TextView) convertView
					.findViewById(R.id.sticking_item_price_text);

			viewHolder.image1 = (ImageView) convertView.findViewById(R.id.sticking_item_image);

			ImageView img = viewHolder.image1;

			GoodsData gData = (GoodsData) getItem(position);
			// A null item leaves the row's views as they were; otherwise the name, the raw
			// sale-price string and the image from getImgS()'s URL are bound.
			if (gData != null) {
				viewHolder.label1.setText(gData.getName());
				viewHolder.label2.setText(gData.getSalePrice());
				String strImageUrl =gData.getImgS().getUrl();
				ImageUtils.loadImage(StickingListActivity.this, strImageUrl, 5, img);

			}
			return convertView;
		}
	}

}
