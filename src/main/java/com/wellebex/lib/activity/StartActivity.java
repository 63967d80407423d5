/*
 * Serves two screens chosen by the SelectFragment extra. HMC_MORE loads the settings layout, and
 * any other value, including none, loads the personal center and fetches the user's profile with
 * request type 516. Edits go through ModifyActivity, with the field type as the request code; its
 * result is sent with request type 517 and shown only after the server accepts it. mPersonal holds
 * the last profile the server confirmed and gates every edit row.
 */
package com.wellebex.lib.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.cellsystem.CellSystemEnterValiCardActivity;
import com.wellebex.lib.activity.coupon.MyCouponListActivity;
import com.wellebex.lib.activity.gh.RegisterListActivity;
import com.wellebex.lib.activity.hospital.HospitalsListActivity;
import com.wellebex.lib.activity.patient.PatientListToMyActivity;
import com.wellebex.lib.activity.report.ReportEnterActivity;
import com.wellebex.lib.activity.sticking.MyOrderListActivity;
import com.wellebex.lib.activity.user.ModifyActivity;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.PersonalData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * 个人中心(SelectFragment=HMC_MY)与设置(SelectFragment=HMC_MORE)
 */
public class StartActivity extends BaseActivity implements View.OnClickListener {

	public static final String HMC_MY = "HMC_MY";
	public static final String HMC_MORE = "HMC_MORE";

	/**
	 * Row ids from both layouts share one list; ids that the loaded layout lacks are found as null
	 * and skipped, so each screen wires only its own rows.
	 */
	private static final int[] ROWS = {R.id.scr_my_realname, R.id.scr_my_identity, R.id.scr_my_address,
			R.id.scr_my_company, R.id.scr_my_patients, R.id.scr_my_register, R.id.scr_my_orders,
			R.id.scr_my_coupons, R.id.scr_my_consultations, R.id.scr_my_reports, R.id.scr_my_queue,
			R.id.scr_my_signout, R.id.scr_more_hospitals, R.id.scr_more_about, R.id.scr_more_signout};

	private PersonalData mPersonal;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject json) {
		if (HMC_MORE.equals(getIntent().getStringExtra("SelectFragment"))) {
			addMainView(R.layout.screens_start_more);
			// The sign-out row in the settings layout is shown only while a user is signed in.
			findViewById(R.id.scr_more_signout).setVisibility(UserManager.isSignin(this) ? View.VISIBLE : View.GONE);
		} else {
			addMainView(R.layout.screens_start_my);
			requestPersonalData();
		}
		for (int id : ROWS) {
			View row = findViewById(id);
			if (row != null) {
				row.setOnClickListener(this);
			}
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.scr_my_realname) {
			// The numbers are the field types passed to ModifyActivity and returned as result
			// codes, for example 2 for the real name.
			modify(2, "真实姓名");
		} else if (id == R.id.scr_my_address) {
			modify(5, "地址");
		} else if (id == R.id.scr_my_company) {
			modify(6, "公司");
		} else if (id == R.id.scr_my_identity) {
			modify(7, "身份证号");
		} else if (id == R.id.scr_my_patients) {
			openActivity(makeStyle(PatientListToMyActivity.class, mModuleType, "我的就诊人", "back", "返回", null, "新增"), null);
		} else if (id == R.id.scr_my_register) {
			openActivity(makeStyle(RegisterListActivity.class, mModuleType, "我的预约", "back", "返回", null, null), null);
		} else if (id == R.id.scr_my_orders) {
			openActivity(makeStyle(MyOrderListActivity.class, mModuleType, "我的订单", "back", "返回", null, null), null);
		} else if (id == R.id.scr_my_coupons) {
			openActivity(makeStyle(MyCouponListActivity.class, mModuleType, "我的优惠券", "back", "返回", null, null), null);
		} else if (id == R.id.scr_my_consultations) {
			openActivity(makeStyle(MyConsultationListActivity.class, mModuleType, "我的咨询", "back", "返回", null, null), null);
		} else if (id == R.id.scr_my_reports) {
			openActivity(makeStyle(ReportEnterActivity.class, mModuleType, "我的报告", "back", "返回", null, null), null);
		} else if (id == R.id.scr_my_queue) {
			openActivity(makeStyle(CellSystemEnterValiCardActivity.class, mModuleType, "我的叫号", "back", "返回", null, null), null);
		} else if (id == R.id.scr_more_hospitals) {
			// 默认城市为城市列表的第一项
			String city = getResources().getStringArray(R.array.screens_cities)[0];
			// Example: with the city list [first, ...], the first name becomes both the header's
			// right text and the data {"city": first}; the module type is fixed to 5 rather than
			// this screen's own.
			openActivity(makeStyle(HospitalsListActivity.class, 5, "医院列表", "back", "返回", null, city),
					JsonUtils.put(new JSONObject(), "city", city).toString());
		} else if (id == R.id.scr_more_about) {
			openActivity(makeStyle(AboutActivity.class, mModuleType, "关于我们", "back", "返回", null, null), null);
		} else if (id == R.id.scr_my_signout || id == R.id.scr_more_signout) {
			// Either sign-out row signs the user out and closes this screen.
			UserManager.userSignout(this);
			closeActivity();
		}
	}

	/**
	 * 打开修改页面，请求码即修改项类型(ModifyActivity以此作为返回码)
	 */
	private void modify(int resultType, String name) {
		// Until the 516 reply arrives, or if it failed, or on the settings screen, taps on the
		// edit rows do nothing.
		if (mPersonal == null) {
			return;
		}
		// ModifyActivity receives the field type and the full current profile as JSON.
		JSONObject json = JsonUtils.put(new JSONObject(), "result_type", resultType);
		JsonUtils.put(json, "result_data", mPersonal.toJson());
		openActivityForResult(resultType, makeStyle(ModifyActivity.class, mModuleType, "修改" + name, "back", "返回", null, "保存"), json.toString());
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// ModifyActivity以修改项类型为返回码；返回键带回的是RESULT_OK且无数据
		if (resultCode != requestCode || data == null) {
			return;
		}
		// Example: after an address edit, the request code and result code are both 5, and
		// result_data holds the whole edited profile, which is parsed and sent to the server; a
		// missing or malformed extra is caught and ignored.
		try {
			savePersonalData(new PersonalData(new JSONObject(data.getStringExtra("result_data"))));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void requestPersonalData() {
		JSONObject jsonReq = JsonUtils.put(new JSONObject(), "request_type", 516);
		CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
			@Override
			protected void onSuccess(int statusCode, JSONObject json) {
				// The whole 516 reply is used to build the profile.
				mPersonal = new PersonalData(json);
				showPersonalData();
			}

			@Override
			protected void onFailure(int statusCode, JSONObject json) {
				MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
			}
		});
	}

	private void savePersonalData(final PersonalData personal) {
		JSONObject jsonReq = JsonUtils.put(new JSONObject(), "request_type", 517);
		JsonUtils.put(jsonReq, "request_entity", personal.toJson());
		CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
			@Override
			protected void onSuccess(int statusCode, JSONObject json) {
				// mPersonal is replaced only after request 517 succeeds, so a failed save keeps
				// the shown values at the last confirmed ones.
				mPersonal = personal;
				showPersonalData();
				MessageUtils.showMessage(mThis, "保存成功！");
			}

			@Override
			protected void onFailure(int statusCode, JSONObject json) {
				MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
			}
		});
	}

	/**
	 * Reached only from the personal-center path, whose layout holds these four text views.
	 */
	private void showPersonalData() {
		((TextView) findViewById(R.id.scr_my_realname_text)).setText(mPersonal.getRealname());
		((TextView) findViewById(R.id.scr_my_identity_text)).setText(mPersonal.getIdentity());
		((TextView) findViewById(R.id.scr_my_address_text)).setText(mPersonal.getAddress());
		((TextView) findViewById(R.id.scr_my_company_text)).setText(mPersonal.getCompany());
	}
}
