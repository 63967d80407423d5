/*
 * Runs a nearby point-of-interest search around a hospital for one keyword, lists the results, and
 * opens a map of the chosen place on tap. renderContentView reads the keyword and coordinates from
 * the passed JSON, registers this activity as the result listener and starts an asynchronous
 * search with radius 1000. onGetPoiResult later fills the list and stores the same results in
 * Searchdata, which the click handler indexes by position. The PoiSearch instance lives from
 * renderContentView until onDestroy releases it.
 */
package com.wellebex.lib.activity.hospital;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.baidu.mapapi.search.sug.OnGetSuggestionResultListener;
import com.baidu.mapapi.search.sug.SuggestionResult;
import com.wellebex.lib.R;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medclientuikit.utils.ToolUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class HospitalAroundListActivity extends BaseActivity implements
		OnGetPoiSearchResultListener, OnGetSuggestionResultListener {
	/**
	 * Created in renderContentView and released in onDestroy; results come back to this activity
	 * through the registered listener.
	 */
	private PoiSearch mPoiSearch = null;
	private ListView listView;
	private String keyword;
	private String strLatitude;
	private String strLongitude;
	/**
	 * Results of the latest search; list row positions map directly onto its indexes.
	 */
	private List<PoiInfo> Searchdata;

	@Override
	public void renderContentView(Bundle savedInstanceState,
			final JSONObject param) {
		addMainView(R.layout.activity_hospital_around);

		listView = (ListView) findViewById(R.id.hospital_around_list_view);
		mPoiSearch = PoiSearch.newInstance();
		// The listener is registered before searchNearby so the asynchronous result reaches
		// onGetPoiResult.
		mPoiSearch.setOnGetPoiSearchResultListener(this);
		// The payload is a JSON string holding "name" and a nested "location" object with
		// "latitude" and "longitude".
		String strData = JsonUtils.getStr(param, "data");

		try {
			JSONObject jsonSearch = new JSONObject(strData);
			// LatLng takes latitude first, and the constructor below passes them in that order.
			strLatitude = JsonUtils.getJson(jsonSearch, "location").getString(
					"latitude");
			strLongitude = JsonUtils.getJson(jsonSearch, "location").getString(
					"longitude");
			// The category name chosen on the previous screen becomes the search keyword.
			keyword = JsonUtils.getStr(jsonSearch, "name");
		} catch (JSONException e) {
			e.printStackTrace();
			// Without both coordinates there is no point to search around.
			MessageUtils.showMessage(mThis, "医院没有位置信息！");
			return;
		}

		// The coordinate strings are parsed to doubles to form the search centre.
		LatLng data = new LatLng(Double.parseDouble(strLatitude),
				Double.parseDouble(strLongitude));
		// This call returns before any results exist; they arrive later in onGetPoiResult.
		mPoiSearch.searchNearby(new PoiNearbySearchOption().location(data)
				.keyword(keyword).radius(1000));

		// 根据POIpoint进行新地图的定位

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Drops rapid repeat taps so only one map screen opens.
				if (ToolUtils.isFastDoubleClick())
					return;
				// 获取位置
				LatLng data = Searchdata.get(position).location;
				// 获取位置定位
				Double latitude = data.latitude;
				Double longitude = data.longitude;
				// 获取展示名称
				String name = Searchdata.get(position).name;
				// The chosen place's name and coordinates are passed on, with each coordinate
				// turned into a string, e.g. latitude 39.9 becomes "39.9", matching the string
				// form this screen itself received.
				JSONObject json = new JSONObject();
				try {
					json.put("name", name);
					json.put("latitude", latitude + "");
					json.put("longitude", longitude + "");
				} catch (JSONException e) {
					e.printStackTrace();
				}
				// The place name also serves as the map screen's title.
				openActivity(
						makeStyle(NearMapActivity.class, mModuleType, name,
								"back", "返回", null, null), json.toString());
			}
		});

	}

	/**
	 * Suggestion results are not used here; the method exists to satisfy the listener interface.
	 */
	public void onGetSuggestionResult(SuggestionResult arg0) {

	}

	/**
	 * Detail searches are never started here, so this callback stays empty.
	 */
	@Override
	public void onGetPoiDetailResult(PoiDetailResult arg0) {

	}

	// 对周边内层list进行处理
	private class AroundListAdapter extends CustomListAdapter<PoiInfo> {
		public AroundListAdapter(Context context, List<PoiInfo> data) {
			super(context, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled rows are reused; the three text views are looked up on each bind, and only
			// name and address are filled.
			if (convertView == null)
				convertView = mInflater
						.inflate(R.layout.item_around_list, null);

			PoiInfo poiInfo = (PoiInfo) getItem(position);
			TextView txtName = (TextView) convertView
					.findViewById(R.id.item_around_list_name_text);
			TextView txtAddress = (TextView) convertView
					.findViewById(R.id.item_around_list_address_text);
			TextView txtDistance = (TextView) convertView
					.findViewById(R.id.item_around_list_distance_text);
			txtName.setText(poiInfo.name);
			txtAddress.setText(poiInfo.address);
			return convertView;
		}
	}

	@Override
	public void onGetPoiResult(PoiResult result) {
		// A non-null result sets the adapter and Searchdata from the same search so list positions
		// and click indexes stay aligned; a null result only shows a message asking the user to
		// check the network.
		if (result != null) {
			AroundListAdapter adapter = new AroundListAdapter(mThis,
					result.getAllPoi());
			Searchdata = result.getAllPoi();
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
		} else {
			MessageUtils.showMessage(this, "暂无数据，请确认网络是否有问题");
		}
	}

	@Override
	protected void onDestroy() {
		// Releases the search instance created in renderContentView before the activity itself is
		// torn down.
		mPoiSearch.destroy();
		super.onDestroy();
	}
}
