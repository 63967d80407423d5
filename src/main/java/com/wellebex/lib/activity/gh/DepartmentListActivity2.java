/*
 * Lists departments from a response handed in as JSON and decides per module what a tap does.
 * fillData parses the list and installs the adapter and click listener. In module 2 a tap goes
 * straight to date selection with the department serialised as JSON. In any other module
 * requestDetail sends a request for that department and, on success, opens
 * DepartmentDetailActivity with the raw response. DepartmentAdapter is public and static so other
 * screens can reuse the same one-line row.
 */
package com.wellebex.lib.activity.gh;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.lib.activity.registration.v2.RegisterDeptDateActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.DepartmentData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.adapter.CustomListAdapter;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 科室列表（data为770请求的应答）。模块2（预约挂号）点击进入按科室预约选择日期，
 * 其它（医院介绍）点击查看科室介绍（请求771）
 */
public class DepartmentListActivity2 extends BaseActivity2 {

	private ListView mListView;

	@Override
	protected void initView() {
		addMainView(R.layout.screens_list);
		mListView = (ListView) findViewById(R.id.scr_list);
	}

	@Override
	protected void fillData(JSONObject data) {
		// An empty list only triggers a notice; the adapter is still set so the list is cleared
		// rather than left stale.
		List<DepartmentData> list = DepartmentData.parseDepartmentListData(data);
		if (list.size() == 0) {
			MessageUtils.showMessage(mThis, "没有科室数据！");
		}
		mListView.setAdapter(new DepartmentAdapter(mThis, list));
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// getItemAtPosition returns the adapter's DepartmentData, so the cast holds as
				// long as DepartmentAdapter is the installed adapter.
				DepartmentData dept = (DepartmentData) parent.getItemAtPosition(position);
				if (mModuleType == 2) {
					// The department travels as a JSON string, so the target screen must rebuild
					// it from that text.
					openActivity(makeStyle(RegisterDeptDateActivity.class, mModuleType, "选择时间", "back", "返回", null, null), dept.toJson().toString());
				} else {
					requestDetail(dept);
				}
			}
		});
	}

	/**
	 * dept is final because the success callback reads its name for the detail screen's title
	 * after the network call returns.
	 */
	private void requestDetail(final DepartmentData dept) {
		JSONObject json = dept.toJson();
		// The hospital id is added to the department's own JSON, and the result is wrapped as
		// request_entity beside request_type 771.
		JsonUtils.put(json, "hid", AppConfig.getHospitalID(mThis));
		JSONObject jsonReq = JsonUtils.put(new JSONObject(), "request_type", 771);
		JsonUtils.put(jsonReq, "request_entity", json);
		CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {
			@Override
			protected void onSuccess(int statusCode, JSONObject json) {
				// The whole success response, not just the department, becomes the detail screen's
				// data.
				openActivity(makeStyle(DepartmentDetailActivity.class, mModuleType, dept.getName(), "back", "返回", null, null), json.toString());
			}

			@Override
			protected void onFailure(int statusCode, JSONObject json) {
				// On failure the server's msg field is shown; nothing else changes.
				MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
			}
		});
	}

	/**
	 * 科室列表行：科室名称（智能导诊共用）
	 */
	public static class DepartmentAdapter extends CustomListAdapter<DepartmentData> {

		/**
		 * The list is handed to CustomListAdapter, which getView reads back through getItem.
		 */
		public DepartmentAdapter(Context context, List<DepartmentData> data) {
			super(context, data);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A recycled row is reused as-is and only its text is overwritten.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.screens_item_text, null);
			}
			DepartmentData dept = (DepartmentData) getItem(position);
			((TextView) convertView.findViewById(R.id.scr_item_text)).setText(dept.getName());
			return convertView;
		}
	}
}
