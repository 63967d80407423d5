/*
 * Shows a doctor's profile page with a follow toggle, a booking button in the header and a
 * consultation button. fillData keeps the incoming JSON and its "hid", fills the header, sets the
 * follow icon and text from the inherited mDoctor's stored flag, and hands the data to the tab
 * fragment. The header button runs onRightClicked, which opens RegDoctorBaseActivity either
 * directly or after a 776 request, depending on "doctor_mode". onClick sends a follow (1035) or
 * unfollow (1036) request for btn_reg_doc. onPostCreate reads frag, which only fillData assigns,
 * so fillData must run first.
 */
package com.wellebex.lib.activity.gh;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.AbsTabFragment;
import com.wellebex.lib.activity.ConsultationListActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.DoctorData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medclientuikit.listener.OnClickEffectiveListener;
import com.wellebex.medutilities.JsonUtils;
import com.wellebex.medutilities.PixValue;

import org.json.JSONException;
import org.json.JSONObject;

public class DoctorBriefActivity extends RegDoctorBaseActivityForDescribtion {

	private ImageView care_image;
	private TextView care_text;
	private Button btnConsultation;
	/**
	 * Holds the icon bitmap decoded most recently, whether by fillData or by a follow or unfollow
	 * reply.
	 */
	private Bitmap bm = null;
	private AbsTabFragment frag;
	/**
	 * Raw data from fillData; openConsultationList may overwrite it with its "doc" sub-object.
	 */
	private JSONObject mData;
	/**
	 * Hospital id copied into every booking request and into the data of the page that opens.
	 */
	private String hospId;

	@Override
	protected void fillData(JSONObject data) {
		// Kept so openConsultationList can rebuild the doctor when the button is tapped.
		mData = data;
		hospId = JsonUtils.getStr(data, "hid");
		setDoctorTitle(data);
		// needFavour returns true here, so the icon and text always follow mDoctor.isStored():
		// stored shows the filled icon and "取消关注", otherwise the empty icon and "关注".
		if (needFavour()) {
			if (mDoctor.isStored()) {
				bm = BitmapFactory.decodeResource(getResources(),
						R.drawable.nb_btn_favorite);
				care_image.setImageBitmap(bm);
				care_text.setText("取消关注");

			} else {
				bm = BitmapFactory.decodeResource(getResources(),
						R.drawable.nb_btn_favorite_no);
				care_image.setImageBitmap(bm);
				care_text.setText("关注");
			}
		}

		// The tab fragment is looked up on each fill; onPostCreate styles it later through this
		// field.
		frag = (AbsTabFragment) getSupportFragmentManager().findFragmentById(
				R.id.tab_doc_brief);
		frag.setup(data);
	}

	@Override
	protected void initView() {
		addMainView(R.layout.doc_brief);
		care_image = (ImageView) findViewById(R.id.doc_detail_care_image);
		care_text = (TextView) findViewById(R.id.doc_detail_care_text);
		setRightButton(null, "预约挂号");
		// 打开本页的样式里没有右按钮，setRightButton不挂点击，这里挂上
		findViewById(R.id.header_right_button).setOnClickListener(new OnClickEffectiveListener() {
			@Override
			public void onClickEffective(View v) {
				clickRightButton(v);
			}
		});

		btnConsultation = (Button)findViewById(R.id.register_consultation);
		btnConsultation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				openConsultationList();
			}
		});
	}

	/**
	 * 开启专家问诊首页
	 */
	private void openConsultationList(){
		// The unwrapped object is written back into mData, so a later call starts from it and
		// unwraps again only if it has its own "doc" key.
		if (mData.has("doc")){
			mData = JsonUtils.getJson(mData, "doc");
		}
		// This local shadows the inherited mDoctor and is rebuilt from mData on each tap.
		DoctorData mDoctor = new DoctorData(mData);
		JSONObject json = new JSONObject();
		try {
			json.put("doctor_id", mDoctor.getID());
			json.put("doctor_name", mDoctor.getName());
			json.put("doctor_avatar_url", mDoctor.getImage());
			// The three keys reach ConsultationListActivity as a JSON string; on a JSONException
			// the trace is logged and nothing opens.
			openActivity(makeStyle(ConsultationListActivity.class, 0, "专家咨询", "back", "返回", null, null), json.toString());
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onRightClicked() {

		// The doctor's JSON plus "hid" is the base of both branches below.
		JSONObject json = mDoctor.toJson();
		JsonUtils.put(json, "hid", hospId);
		// Mode 1 opens the booking page at once with module type 2; any other value first asks the
		// server with request 776.
		int doctorMode = AppConfig.versionParamInteger(this, "doctor_mode");
		if (doctorMode == 1)
		{
			openActivity(makeStyle(RegDoctorBaseActivity.class, 2, "预约挂号", "back", "返回", null, null), json.toString());
		}
		else
		{
			JSONObject jsonReq = new JSONObject();
			// deptId is added to the same object, so the request entity carries the doctor fields,
			// "hid" and "deptId".
			JsonUtils.put(json, "deptId", mDoctor.getDepId());
			JsonUtils.put(jsonReq, "request_type", 776);
			JsonUtils.put(jsonReq, "request_entity", json);
			CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {

				@Override
				protected void onFailure(int statusCode, JSONObject json) {
					MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
				}

				@Override
				protected void onSuccess(int statusCode, JSONObject json) {

					// flag 1 makes RegDoctorBaseActivity.setDoctorTitle show the doctor's good-at
					// text instead of the department name.
					JsonUtils.put(json, "hid", hospId);
					JsonUtils.put(json, "doc", mDoctor.toJson());
					JsonUtils.put(json, "flag", 1);
					openActivity(makeStyle(RegDoctorBaseActivity.class, mModuleType, "预约挂号", "back", "返回",
							null, "首页"), json.toString());

				}
			});
		}
	}

	@Override
	protected boolean needFavour() {

		// Always true here, so fillData always shows the follow state.
		return true;
	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		// Only btn_reg_doc is handled; clicks on any other view are ignored.
		if (id == R.id.btn_reg_doc) {
			if (UserManager.isSignin(this)) {
				// A stored doctor gets request 1036 to unfollow, any other gets 1035 to follow;
				// the flag, icon and text change only in onSuccess, and a failure shows the
				// server's "msg".
				if (mDoctor.isStored()) {
					JSONObject jsonReq = new JSONObject();
					try {
						jsonReq.put("request_type", 1036);
						jsonReq.put("request_entity",
								mDoctor.toJson());
						CloudUtils.sendRequests(this, true, jsonReq,
								new JsonResultHandler() {

									@Override
									protected void onFailure(int statusCode,
											JSONObject json) {
										MessageUtils.showMessage(
												mThis,
												JsonUtils
														.getStr(json,
																"msg"));
									}

									@Override
									protected void onSuccess(int statusCode,
											JSONObject json) {
										MessageUtils.showMessage(mThis,
												"取消关注成功！");
										mDoctor.setStored(false);
										bm = BitmapFactory.decodeResource(
												getResources(),
												R.drawable.nb_btn_favorite_no);
										care_image.setImageBitmap(bm);
										care_text.setText("关注");
									}
								});
					} catch (Exception e) {
						e.printStackTrace();
					}

				} else {
					JSONObject jsonReq = new JSONObject();
					try {
						jsonReq.put("request_type", 1035);
						jsonReq.put("request_entity", mDoctor.toJson());
						CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {

									@Override
									protected void onFailure(int statusCode, JSONObject json) {
										MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
									}

									@Override
									protected void onSuccess(int statusCode, JSONObject json) {
										MessageUtils.showMessage(mThis, "添加关注成功！");
										mDoctor.setStored(true);
										bm = BitmapFactory.decodeResource(
												getResources(),
												R.drawable.nb_btn_favorite);
										care_image.setImageBitmap(bm);
										care_text.setText("取消关注");
									}
								});
					} catch (Exception e) {
						e.printStackTrace();
					}
				}

			} else {
				// A user who is not signed in goes to sign-in and no request is sent.
				CloudUtils.gotoSignin(mThis);
			}

		}
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		// Restyling happens only when the fragment has fewer than two tabs; it then fills the
		// strip with a single "医生介绍" tab.
		if (this.frag.getTabCount() < 2) {
			this.frag.setFillTab(true);
			// 30 dip is converted to pixels for the tab height.
			this.frag.setTabHeightAndMargin((int) PixValue.dip.valueOf(30), 0, 10, 0, 0);
			this.frag.setTabTextStyle(Color.BLACK, Color.WHITE);
			this.frag.setTabBackground(0x33000000);
			this.frag.resetTab("医生介绍");
		}
	}
}
