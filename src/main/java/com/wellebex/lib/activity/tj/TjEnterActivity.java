/*
 * Gathers every goods item in the fixed category across all pages of the hospital's goods and
 * lists them with name and price. requestGoods fetches one page, filters it into a list shared by
 * all calls, and calls itself with the returned nextPageToken until none is left. Only after the
 * last page is the adapter set, so the list shows nothing until every page has loaded. Tapping an
 * item opens the goods detail screen with the item's id.
 */
package com.wellebex.lib.activity.tj;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.wellebex.lib.R;
import com.wellebex.lib.adapter.TwoLinesAdapter;
import com.wellebex.lib.activity.sticking.StickingDetailActivity;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.GoodsData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 体检套餐：医院商品中分类为“体检套餐”的商品，点击查看商品详情
 */
public class TjEnterActivity extends BaseActivity {

	/**
	 * Goods are kept only when their category name equals this string exactly; it also titles the
	 * detail screen.
	 */
	private static final String CATEGORY = "体检套餐";

	private ListView mListView;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject json) {
		addMainView(R.layout.screens_list);
		mListView = (ListView) findViewById(R.id.scr_list);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				GoodsData goods = (GoodsData) parent.getItemAtPosition(position);
				openActivity(makeStyle(StickingDetailActivity.class, mModuleType, CATEGORY, "back", "返回", null, null),
						JsonUtils.put(new JSONObject(), "id", goods.getId()).toString());
			}
		});
		// The first page is requested with a null token and a new, empty list to fill.
		requestGoods(null, new ArrayList<GoodsData>());
	}

	/**
	 * 逐页读取商品(nextPageToken为空时为最后一页)，留下体检套餐
	 */
	private void requestGoods(final String pageToken, final List<GoodsData> found) {
		// request_type 0xff and the "good" model entity go with a URL that serverUrl builds.
		JSONObject jsonReq = JsonUtils.put(new JSONObject(), "request_type", 0xff);
		JsonUtils.put(jsonReq, "request_entity", JsonUtils.put(new JSONObject(), "model", "good"));
		CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {
			@Override
			public String serverUrl() {
				// The hospital id sits in the path and a page token, once there is one, goes in
				// ?p=; e.g. token "abc" gives ".../goods?p=abc".
				return "hospitals/" + AppConfig.getHospitalID(mThis) + "/goods" + (pageToken == null ? "" : "?p=" + pageToken);
			}

			@Override
			protected void onSuccess(int statusCode, JSONObject json) {
				// Matches are added to the same found list on every page, so results build up
				// across calls.
				for (GoodsData goods : GoodsData.parseGoodsListData(json)) {
					if (CATEGORY.equals(goods.getCategoryName())) {
						found.add(goods);
					}
				}
				String next = JsonUtils.getStr(json, "nextPageToken");
				// A token that is null or only blank ends the paging; any other value fetches the
				// next page.
				if (next != null && next.trim().length() > 0) {
					requestGoods(next, found);
					// Returning here skips the adapter so it is set just once, after the last
					// page.
					return;
				}
				if (found.size() == 0) {
					MessageUtils.showMessage(mThis, "暂无体检套餐！");
				}
				mListView.setAdapter(new GoodsAdapter(mThis, found));
			}

			@Override
			protected void onFailure(int statusCode, JSONObject json) {
				// A failure on any page shows the msg and drops what was found, since the adapter
				// is never set.
				MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
			}
		});
	}

	private class GoodsAdapter extends TwoLinesAdapter<GoodsData> {

		public GoodsAdapter(Context context, List<GoodsData> data) {
			super(context, data);
		}

		@Override
		protected String title(GoodsData goods) {
			return goods.getName();
		}

		@Override
		protected String subtitle(GoodsData goods) {
			// The price is shown after a currency sign with no formatting of its own.
			return "¥" + goods.getSalePrice();
		}
	}
}
