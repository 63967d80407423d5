/*
 * Shows the patient's queue status from request type 1800, sending the opener's data object
 * unchanged as the entity. The same request runs on open and on each right-button tap. A
 * successful reply also stores the name and card number in AppConfig as the last patient.
 */
package com.wellebex.lib.activity.cellsystem;

import android.content.Context;
import android.widget.ListView;

import com.wellebex.lib.R;
import com.wellebex.lib.adapter.TwoLinesAdapter;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.object.MyCellListData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.JsonUtils;

import java.util.List;

import org.json.JSONObject;

/**
 * 我的叫号（请求1800，data为{"n":姓名,"c":就诊卡号}），右按钮刷新
 */
public class MyCellListActivity extends BaseActivity2 {

	private ListView mListView;
	private JSONObject mEntity;

	@Override
	protected void initView() {
		addMainView(R.layout.screens_list);
		mListView = (ListView) findViewById(R.id.scr_list);
	}

	@Override
	protected void fillData(JSONObject data) {
		mEntity = data;
		requestQueue();
	}

	@Override
	protected void onRightClicked() {
		requestQueue();
	}

	private void requestQueue() {
		JSONObject jsonReq = JsonUtils.put(new JSONObject(), "request_type", 1800);
		JsonUtils.put(jsonReq, "request_entity", mEntity);
		CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {
			@Override
			protected void onSuccess(int statusCode, JSONObject json) {
				// This is saved only on success, so a card the server rejects is not remembered;
				// the third value is stored empty.
				AppConfig.setLastPatient(mThis, JsonUtils.getStr(mEntity, "n"), JsonUtils.getStr(mEntity, "c"), "");
				List<MyCellListData> list = MyCellListData.parseCellListData(json);
				if (list.size() == 0) {
					MessageUtils.showMessage(mThis, "没有叫号信息！");
				}
				// The adapter is set even when the list is empty, so a refresh clears old rows.
				mListView.setAdapter(new CellAdapter(mThis, list));
			}

			@Override
			protected void onFailure(int statusCode, JSONObject json) {
				MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
			}
		});
	}

	private class CellAdapter extends TwoLinesAdapter<MyCellListData> {

		public CellAdapter(Context context, List<MyCellListData> data) {
			super(context, data);
		}

		@Override
		protected String title(MyCellListData cell) {
			// The doctor name is appended after two spaces only when present; for example, a row
			// with no doctor shows the department alone.
			return cell.getDep() + (cell.getDocName() == null ? "" : "  " + cell.getDocName());
		}

		@Override
		protected String subtitle(MyCellListData cell) {
			// Cell state 0 reads as waiting, and any other value as called.
			return "我的号：" + cell.getNumber() + "    当前号：" + cell.getCurNnumber()
					+ "    " + (cell.getCellState() == 0 ? "候诊中" : "已叫号");
		}
	}
}
