/*
 * Pre-fills the name and card fields from the last stored patient and sets the card field's hint.
 * When both fields are filled, submitting opens MyCellListActivity with them.
 */
package com.wellebex.lib.activity.cellsystem;

import com.wellebex.lib.activity.common.ValiCardActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 叫号验证就诊卡
 */
public class CellSystemEnterValiCardActivity extends ValiCardActivity {


		@Override
		protected void fillData(JSONObject jsonEntity) {
			// When the stored string is empty, the fields are left as they are. Malformed JSON is
			// printed and the fields are also left as they are.
			String jsonStr = AppConfig.getLastPatient(this);
			try {
				if (!jsonStr.isEmpty()) {
					JSONObject json = new JSONObject(jsonStr);
					this.userName.setText(JsonUtils.getStr(json, "name"));
					this.userCard.setText(JsonUtils.getStr(json, "card"));
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		@Override
		protected void coustomView() {
			this.userCard.setHint("就诊卡号");
		}

		@Override
		protected void loadData() {
			// Nothing happens unless both fields are non-empty.
			if (!userName.getText().toString().isEmpty()
					&& !userCard.getText().toString().isEmpty()) {
				try {
					JSONObject json = new JSONObject();
					// The name and card are passed under the short keys "n" and "c".
					json.put("n", userName.getText().toString());
					json.put("c", userCard.getText().toString());
					openActivity(makeStyle(MyCellListActivity.class,
							17, "我的叫号", "back", "返回",
							"refrash", "刷新"),json.toString());
				} catch (Exception e) {
					throw new RuntimeException(e);
				}
			}
		}

	

}
