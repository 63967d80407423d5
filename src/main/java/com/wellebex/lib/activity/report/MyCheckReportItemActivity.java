/*
 * Lists a report's result rows taken from the "items" array of the data JSON, one row per entry
 * with name, value with unit, and reference range. fillData copies the array into a list and
 * ItemAdapter formats each entry when its row is drawn.
 */
package com.wellebex.lib.activity.report;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 检查项详情：报告的各项结果（data为报告项，其中items为[{name,value,unit,range}]）
 */
public class MyCheckReportItemActivity extends BaseActivity2 {

	private ListView mListView;

	@Override
	protected void initView() {
		addMainView(R.layout.screens_list);
		mListView = (ListView) findViewById(R.id.scr_list);
	}

	@Override
	protected void fillData(JSONObject data) {
		List<JSONObject> items = new ArrayList<JSONObject>();
		JSONArray array = JsonUtils.getJsonArray(data, "items");
		// The array != null test sits in the loop condition, so a missing "items" simply yields an
		// empty list.
		for (int i = 0; array != null && i < array.length(); i++) {
			items.add(array.optJSONObject(i));
		}
		// An empty list shows a notice, yet the adapter is still set and the list shows no rows.
		if (items.size() == 0) {
			MessageUtils.showMessage(mThis, "没有检查项数据！");
		}
		mListView.setAdapter(new ItemAdapter(mThis, items));
	}

	private class ItemAdapter extends CustomListAdapter<JSONObject> {

		public ItemAdapter(Context context, List<JSONObject> data) {
			super(context, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// Recycled rows are reused and all three texts are rewritten, so no stale text
				// remains.
				convertView = mInflater.inflate(R.layout.screens_item_report, null);
			}
			JSONObject item = (JSONObject) getItem(position);
			String value = JsonUtils.getStr(item, "value");
			String unit = JsonUtils.getStr(item, "unit");
			String range = JsonUtils.getStr(item, "range");
			((TextView) convertView.findViewById(R.id.scr_report_item_name)).setText(JsonUtils.getStr(item, "name"));
			((TextView) convertView.findViewById(R.id.scr_report_item_value)).setText((value == null ? "" : value) + (unit == null ? "" : " " + unit));
			((TextView) convertView.findViewById(R.id.scr_report_item_range)).setText(range == null ? "" : "参考值：" + range);
			return convertView;
		}
	}
}
