/*
 * Finds departments that mention a typed symptom and opens date selection for the one tapped. Each
 * search sends request 770 with no entity, then keeps only departments whose name or description
 * contains the trimmed input. Matches use String.contains, so they are case-sensitive substring
 * tests. For example "cough" matches a description containing "chronic cough". Every search
 * replaces the adapter with a new DepartmentAdapter reused from DepartmentListActivity2, and a
 * tapped row passes its department as a JSON string, just as that screen does in module 2.
 */
package com.wellebex.lib.activity.registration.symptom;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.gh.DepartmentListActivity2;
import com.wellebex.lib.activity.registration.v2.RegisterDeptDateActivity;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.DepartmentData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 智能导诊：输入症状，列出名称或简介中含有该症状的科室（请求770），点击进入按科室预约选择日期
 */
public class SymptomCheckerNewActivity extends BaseActivity implements View.OnClickListener {

	private EditText mSymptom;
	private ListView mListView;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject json) {
		addMainView(R.layout.screens_symptom);
		mSymptom = (EditText) findViewById(R.id.scr_symptom_text);
		mListView = (ListView) findViewById(R.id.scr_symptom_list);
		findViewById(R.id.scr_symptom_search).setOnClickListener(this);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The cast holds because every adapter set on this list is a DepartmentAdapter.
				DepartmentData dept = (DepartmentData) parent.getItemAtPosition(position);
				openActivity(makeStyle(RegisterDeptDateActivity.class, mModuleType, "选择时间", "back", "返回", null, null), dept.toJson().toString());
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Trimming first means input of spaces alone counts as empty and is rejected before any
		// request.
		final String symptom = mSymptom.getText().toString().trim();
		if (CommonUtils.isEmptyString(symptom)) {
			MessageUtils.showMessage(mThis, "请输入症状！");
			return;
		}
		// The request carries no filter; all matching happens on the client in onSuccess.
		JSONObject jsonReq = JsonUtils.put(new JSONObject(), "request_type", 770);
		CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {
			@Override
			protected void onSuccess(int statusCode, JSONObject json) {
				List<DepartmentData> found = new ArrayList<DepartmentData>();
				for (DepartmentData dept : DepartmentData.parseDepartmentListData(json)) {
					if (contains(dept.getName(), symptom) || contains(dept.getDescription(), symptom)) {
						found.add(dept);
					}
				}
				// No match only shows a notice; the empty adapter is still set so earlier results
				// are cleared.
				if (found.size() == 0) {
					MessageUtils.showMessage(mThis, "没有找到相关科室！");
				}
				mListView.setAdapter(new DepartmentListActivity2.DepartmentAdapter(mThis, found));
			}

			@Override
			protected void onFailure(int statusCode, JSONObject json) {
				MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
			}
		});
	}

	private static boolean contains(String text, String symptom) {
		// A null name or description counts as no match rather than throwing.
		return text != null && text.contains(symptom);
	}
}
