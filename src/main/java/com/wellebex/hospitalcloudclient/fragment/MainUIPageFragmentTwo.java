/*
 * Inflates the second page of home-screen tiles and opens a screen through mParent for the tapped
 * tile. Only the health encyclopedia tile contacts the server first. It opens its screen from the
 * success callback and passes the response text along. The other tiles open their screen at once
 * with a null payload, and three of them point at UnderConstructionActivity with different titles.
 */
package com.wellebex.hospitalcloudclient.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.wellebex.hospitalcloudclient.lnzyyfsyy.R;
import com.wellebex.lib.activity.KnowledgeMainActivity;
import com.wellebex.lib.activity.UnderConstructionActivity;
import com.wellebex.lib.activity.survey.SurveyMainActivity;
import com.wellebex.lib.activity.tj.TjEnterActivity;
import com.wellebex.lib.fragment.BaseFragment;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * 首页第二列功能(费用查询，满意度调查，等等)<br>
 */
public class MainUIPageFragmentTwo extends BaseFragment implements
		View.OnClickListener {

	/**
	 * Tile views captured in onCreateView and compared by reference in onClick.
	 */
	private View mSearchFree; // 费用查询
	private View mModuleLining; // 就诊叫号
	private View mModuleHealth; // 健康百科
	private View mModuleSatisfaction; // 满意度调查
	private View mModuleExamination; // 体检服务
	private View mGetReport; // 取报告单

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);

		// Every ID looked up below must exist in this layout, because a null result would make the
		// next setOnClickListener call throw.
		View outterView = inflater.inflate(R.layout.fragment_page_module_two,
				container, false);
		mSearchFree = outterView.findViewById(R.id.mui_module_searchfree);
		mSearchFree.setOnClickListener(this);
		mModuleLining = outterView.findViewById(R.id.mui_module_linecell);
		mModuleLining.setOnClickListener(this);
		mModuleHealth = outterView.findViewById(com.wellebex.medclientuikit.R.id.mui_module_healthpedia);
		mModuleHealth.setOnClickListener(this);
		mModuleSatisfaction = outterView.findViewById(R.id.mui_module_survey);
		mModuleSatisfaction.setOnClickListener(this);
		mModuleExamination = outterView.findViewById(R.id.mui_module_tj);
		mModuleExamination.setOnClickListener(this);
		mGetReport = outterView.findViewById(R.id.mui_module_report);
		mGetReport.setOnClickListener(this);

		return outterView;
	}

	@Override
	public void onClick(View v) {
		// These are separate if checks rather than else-if, but each tile comes from a distinct
		// ID, so the clicked view matches one tile and one helper runs.
		if (v == mSearchFree) {
			requestSearchFree();
		}
		if (v == mModuleLining) {
			requestLineCell();
		}
		if (v == mModuleHealth) {
			requestHealthpedia();
		}
		if (v == mModuleSatisfaction) {
			requestSurvey();
		}
		if (v == mModuleExamination) {
			requestTj();
		}
		if (v == mGetReport) {
			requestGetReport();
		}
	}

	/**
	 * 跳转费用查询页面
	 */
	private void requestSearchFree() {
		// Opens a placeholder screen titled 费用查询 without any payload or server request.
		mParent.openActivity(
				mParent.makeStyle(UnderConstructionActivity.class, 18, "费用查询",
						"back", "返回", null, null), null);
	}

	/**
	 * 跳转满意度调查
	 */
	private void requestSurvey() {
		mParent.openActivity(
				mParent.makeStyle(SurveyMainActivity.class, 16, "满意度调查",
						"back", "返回", null, null), null);
	}

	/**
	 * 跳转就诊叫号页面
	 */
	private void requestLineCell() {
		mParent.openActivity(
				mParent.makeStyle(UnderConstructionActivity.class, 17, "就诊叫号",
						"back", "返回", null, null), null);
	}

	/**
	 * 获取健康百科列表
	 */
	private void requestHealthpedia() {
		// The request carries both request_type and operation_type. Any exception thrown while
		// building or sending it is only printed, so the tap then does nothing visible.
		try {
			JSONObject jsonReq = new JSONObject();
			jsonReq.put("request_type", 1280);
			jsonReq.put("operation_type", 4);
			CloudUtils.sendRequests(mParent, true, jsonReq,
					new JsonResultHandler() {
						protected void onSuccess(int statusCode,
								JSONObject responseModel) {
							// Opened only after a successful reply, with the full response passed
							// on as JSON text.
							mParent.openActivity(mParent.makeStyle(
									KnowledgeMainActivity.class, 4, "健康百科",
									"back", "返回", null, null), responseModel
									.toString());
						}

						@Override
						protected void onFailure(int statusCode,
								JSONObject jsonObject) {
							// On failure the user sees the msg text from the failure response, and
							// no screen opens.
							MessageUtils.showMessage(mParent,
									JsonUtils.getStr(jsonObject, "msg"));
						}
					});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 跳转到体检列表
	 */
	private void requestTj() {
		mParent.openActivity(
				mParent.makeStyle(TjEnterActivity.class, 32, "体检套餐",
						"back", "返回", null, null), null);
	}

	/**
	 * 跳转到取报告单
	 */
	private void requestGetReport() {
		// Uses the same placeholder activity as the fee and queue tiles and differs from them by
		// its 取报告单 title.
		mParent.openActivity(
				mParent.makeStyle(UnderConstructionActivity.class, 16,
						"取报告单", "back", "返回", null, null), null);
	}
}
