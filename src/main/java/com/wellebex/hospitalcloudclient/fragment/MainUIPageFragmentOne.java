/*
 * Inflates the first page of home-screen tiles, makes this fragment the click listener of each
 * tile, and sends a click to a helper that opens the matching screen through mParent. Three
 * helpers first send a JSON request with CloudUtils.sendRequests. They open their screen only from
 * the success callback and pass the response text along, while a failure shows the response's msg
 * field. The other helpers open their screen at once, with either a null payload or one built
 * locally. The sticking tile also needs a signed-in user, and otherwise the sign-in screen opens
 * instead.
 */
package com.wellebex.hospitalcloudclient.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellebex.hospitalcloudclient.lnzyyfsyy.R;
import com.wellebex.lib.activity.gh.DepartmentListActivity2;
import com.wellebex.lib.activity.gh.ShowDoctorListActivity;
import com.wellebex.lib.activity.hospital.HospitalNavigationActivity;
import com.wellebex.lib.activity.registration.HospitalRegisterIntroActivity;
import com.wellebex.lib.activity.registration.symptom.SymptomCheckerNewActivity;
import com.wellebex.lib.activity.sticking.StickIntroActivity;
import com.wellebex.lib.activity.user.UserSigninActivity;
import com.wellebex.lib.fragment.BaseFragment;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * 首页第一列功能(特色专科、医院导航，等等)<br>
 */
public class MainUIPageFragmentOne extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Tile views stored in onCreateView so that onClick can match the clicked view by reference;
	 * they stay null until the layout is inflated.
	 */
	private View mSpecialDepModule;
	private View mHospitalModule;
	private View mFamouseModule;
	private View mRegisterModule;
	private View mGoodBirthModule;
	private View mStickingModule;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Inflated with attachToRoot false because the framework attaches the returned view
		// itself. Each ID looked up below, from both the app's and the medclientuikit resource
		// sets, must exist in this layout, since findViewById returns null for a missing ID and
		// the following setOnClickListener would then throw.
		View outterView = inflater.inflate(R.layout.fragment_page_module_one,
				container, false);
		mSpecialDepModule = outterView.findViewById(R.id.mui_module_specialdep);
		mSpecialDepModule.setOnClickListener(this);
		mHospitalModule = outterView.findViewById(com.wellebex.medclientuikit.R.id.mui_module_hospital);
		mHospitalModule.setOnClickListener(this);
		mFamouseModule = outterView.findViewById(R.id.mui_module_famouse);
		mFamouseModule.setOnClickListener(this);
		mRegisterModule = outterView.findViewById(com.wellebex.medclientuikit.R.id.mui_module_register);
		mRegisterModule.setOnClickListener(this);
		mGoodBirthModule = outterView.findViewById(R.id.mui_module_goodbirth);
		mGoodBirthModule.setOnClickListener(this);
		mStickingModule = outterView.findViewById(R.id.mui_module_sticking);
		mStickingModule.setOnClickListener(this);

		return outterView;
	}

	@Override
	public void onClick(View v) {
		// Each branch is an independent reference check against one stored tile, so only the
		// branch for the clicked tile runs. Here module 3 is not 2, so requestHosIntro titles the
		// screen 医院介绍.
		if (v == mSpecialDepModule) {
			requestHosIntro(3);
		}
		if (v == mHospitalModule) {
			requestHospital();
		}
		if (v == mFamouseModule) {
			requestFamouse();
		}
		if (v == mRegisterModule) {
			requestRegister(2);
		}
		if (v == mGoodBirthModule) {
			requestSymptomChecker();
		}
		if (v == mStickingModule) {
			// When the user is not signed in, only the sign-in screen opens; the sticking screen
			// is not opened by this branch afterwards.
			if (UserManager.isSignin(mParent)) {
				requestSticking();
			} else {
				// 未登录请先登录
				mParent.openActivity(mParent.makeStyle(
						UserSigninActivity.class, 1, "用户登录", "back", "返回", null,
						null), null);
			}
		}
	}

	/**
	 * 获取院区简介请求服务<br>
	 * 
	 * @param module
	 *            (2:预约挂号，其它:医院介绍)
	 */
	private void requestHosIntro(final int module) {
		// The try covers both building and sending the request, so any exception thrown here is
		// only printed and the click has no visible effect.
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", 770);
			CloudUtils.sendRequests(mParent, true, jsonReq,
					new JsonResultHandler() {
						protected void onSuccess(int statusCode,
								JSONObject responseModel) {
							// The module value picks the title: 2 gives 预约挂号 and any other value
							// gives 医院介绍. The whole server response is passed on as JSON text.
							mParent.openActivity(
									mParent.makeStyle(
											DepartmentListActivity2.class,
											module,
											2 == module ? "预约挂号" : "医院介绍",
											"back", "返回", null, null),
									responseModel.toString());
						}

						@Override
						protected void onFailure(int statusCode,
								JSONObject jsonObject) {
							// Shows whatever text the failure response holds under msg, and no
							// screen opens.
							MessageUtils.showMessage(mParent,
									JsonUtils.getStr(jsonObject, "msg"));
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 获取医院导航列表请求服务
	 */
	private void requestHospital() {
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", 769);
			CloudUtils.sendRequests(mParent, true, jsonReq,
					new JsonResultHandler() {
						protected void onSuccess(int statusCode,
								JSONObject responseModel) {
							mParent.openActivity(mParent.makeStyle(
									HospitalNavigationActivity.class, 5, "医院导航",
									"back", "返回", null, null),
									responseModel.toString());
						}

						@Override
						protected void onFailure(int statusCode,
								JSONObject jsonObject) {
							MessageUtils.showMessage(mParent,
									JsonUtils.getStr(jsonObject, "msg"));
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 跳转到贴敷专区
	 */
	private void requestSticking() {
		mParent.openActivity(mParent.makeStyle(StickIntroActivity.class, 22,
				"贴敷专区", "back", "返回", null, null), null);
	}

	/**
	 * 跳转到智能导诊
	 */
	private void requestSymptomChecker() {
		mParent.openActivity(mParent.makeStyle(SymptomCheckerNewActivity.class,
				8, "智能导诊", "back", "返回", null, null), null);
	}

	/**
	 * 跳转到预约须知
	 */
	private void requestRegister(int module) {

		// Builds a local payload holding only flag set to 1 instead of asking the server, then
		// opens the notice screen with it.
		JSONObject starResponseJson = new JSONObject();

		JsonUtils.put(starResponseJson, "flag", 1);

		mParent.openActivity(mParent.makeStyle(
				HospitalRegisterIntroActivity.class, 2, "预约须知", "back", "返回",
				null, null), starResponseJson.toString());
	}

	/**
	 * 获取名中医馆医生列表请求服务<br>
	 */
	private void requestFamouse() {
		JSONObject department = new JSONObject();
		// Fixed department id that is sent as the request entity and later merged into the
		// response.
		JsonUtils.put(department, "id", "8a2120784add0ae3014ae13099f2005b");

		JSONObject requestModel = new JSONObject();

		// A failure while filling the request is rethrown as an unchecked exception here, and the
		// send call sits outside the try.
		try {
			requestModel.put("request_type", 774);
			requestModel.put("request_entity", department);
		} catch (Exception e) {
			throw new RuntimeException(e);
		}
		CloudUtils.sendRequests(mParent, true, requestModel,
				new JsonResultHandler() {
					protected void onSuccess(int statusCode,
							JSONObject responseModel) {
						// Adds the department object under dep, so the doctor list screen gets the
						// server response and the department id in one JSON text.
						JsonUtils.put(responseModel, "dep", department);
						mParent.openActivity(mParent.makeStyle(
								ShowDoctorListActivity.class, 3, "名中医馆",
								"back", "返回", null, "科室介绍"), responseModel
								.toString());
					}

					@Override
					protected void onFailure(int statusCode,
							JSONObject jsonObject) {
						MessageUtils.showMessage(mParent,
								JsonUtils.getStr(jsonObject, "msg"));
					}
				});
	}
}
