/*
 * Confirms an appointment for one doctor's schedule slot. fillData reads the hospital id, doctor
 * and schedule from the given JSON and shows the title, cost and date. Tapping the patient row
 * opens a patient picker (signed-in users only) with request code 1000, and onActivityResult keeps
 * the returned patient. The confirm button requires a patient, sends request 1024 with hospital,
 * slot and patient, and on success adds the cost to the reply, opens DemoActivity with it and
 * finishes this screen. initView also makes the "预约须知" part of the agreement text open the intro
 * screen.
 */
package com.wellebex.lib.activity.gh;

import android.app.Activity;
import android.content.Intent;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.gh.payutil.DemoActivity;
import com.wellebex.lib.activity.patient.PatientListReturnActivity;
import com.wellebex.lib.activity.registration.HospitalRegisterIntroActivity;
import com.wellebex.lib.util.Util;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.PatientData;
import com.wellebex.medclientengine.object.ScheduleData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

public class RegistrationActivity extends RegDoctorBaseActivity {

    private TextView datashow, patientText,needToKnow;
    /**
     * Null until the picker returns a patient; confirming is refused while it is null.
     */
    private PatientData mPatient;
    /**
     * Built in fillData and read again when confirming, for the id, date and cost.
     */
    private ScheduleData shData;
    private String hospId;


    @Override
    protected void initView() {
        addMainView(R.layout.go_reg_next);
        datashow = (TextView) findViewById(R.id.dateTime);
        patientText = (TextView) findViewById(R.id.go_reg_patient);
        needToKnow = (TextView) findViewById(R.id.register_need_to_know_detail);
        // Skipped when the layout has no agreement view.
        if(needToKnow != null){
        	// Without LinkMovementMethod the ClickableSpan would draw but never get taps.
        	needToKnow.setMovementMethod(LinkMovementMethod.getInstance()); 
        	String txt = "我已阅读并同意《预约须知》";
        	SpannableString ss = new SpannableString(txt);
        	// txt.indexOf('《') is 7, so characters 0–6 ("我已阅读并同意") get the colour and 7 up to the
        	// length 13 ("《预约须知》") become the link.
        	ss.setSpan(new ForegroundColorSpan(0x55000000), 0, txt.indexOf('《'), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        	ss.setSpan(new ClickableSpan() {
				
				@Override
				public void onClick(View widget) {
					openActivity( makeStyle( HospitalRegisterIntroActivity.class, 0, "预约须知", "back","返回", null,null), null);
				}
			}, txt.indexOf('《'), ss.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        	needToKnow.setText(ss);
        }
    }

    @Override
    protected void clickRightButton(View v) {
    	Util.gotoMain(mThis);
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 1000 matches the request code used when opening the picker; cancelled results and other
        // codes are ignored.
        if (requestCode == 1000 && resultCode == Activity.RESULT_OK) {
            if (data != null) {
                // The picker returns the patient as a Serializable extra under "data".
                PatientData p = (PatientData) data.getSerializableExtra("data");
                if (p != null) {
                    mPatient = p;
                    patientText.setText(p.getName());
                }
            }
        }
    }

    @Override
    protected void fillData(JSONObject json) {
        hospId = JsonUtils.getStr(json, "hid");
        JSONObject data = JsonUtils.getJson(json, "doc");
        JSONObject scheduleJson = JsonUtils.getJson(json, "schedule");
        shData = new ScheduleData(scheduleJson);
        if (data != null) {
        	if(shData!=null)
        		setDoctorTitle(data, shData.getCost()+"");
        	else
        		setDoctorTitle(data,"0");
        }
        
        // The shift shows as "上午" for 1 and "下午" for any other value, e.g. "<date> <day>(下午)".
        if (shData != null)
        	datashow.setText(shData.getDate()+" "+shData.getDay()+"("+(shData.getShift() == 1 ? "上午" : "下午")+")");
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.go_reg_patient_layout) {
        	// A user who is not signed in is sent to sign-in and the picker is not opened.
        	if(!UserManager.isSignin(this)){
        		CloudUtils.gotoSignin(this);
        		return;
        	}
        	openActivityForResult(
					1000,
					makeStyle(PatientListReturnActivity.class, 2, "就诊人信息列表",	"back", "返回", null, "新增"), null);
        }
        // Checked separately from the patient row, so a view id is handled by whichever branch
        // matches it.
        if (id == R.id.btn_ensure_reg) {
            if (mPatient == null) {
                MessageUtils.showMessage(this, "请选择就诊人");
                return;
            }

            try {
                JSONObject jsonReq = new JSONObject();
                JSONObject jsonEntity = new JSONObject();
                JSONObject jsonExpect = new JSONObject();
                // The schedule id is sent as both "accessId" and "id".
                jsonExpect.put("accessId", shData.getID());
                jsonExpect.put("id", shData.getID());
                jsonExpect.put("date", shData.getDate());
                jsonEntity.put("hid", hospId);
                jsonEntity.put("expect", jsonExpect);
                jsonEntity.put("patient", mPatient.toJson());

                // Resulting request:
                // {"request_type":1024,"request_entity":{"hid":…,"expect":{"accessId","id","date"},"patient":…}}.
                jsonReq.put("request_type", 1024);
                jsonReq.put("request_entity", jsonEntity);

                CloudUtils.sendRequests(mThis, true, jsonReq, new JsonResultHandler() {

                    @Override
                    protected void onFailure(int HttpCode, JSONObject json) {
                        String msg = JsonUtils.getStr(json, "msg");
                        // Falls back to "预约失败！" when the reply has no "msg".
                        MessageUtils.showMessage(mThis, msg != null ? msg : "预约失败！");
                    }

                    @Override
                    protected void onSuccess(int HttpCode, JSONObject json) {
                        // The schedule cost is added to the reply's "expect" (where DemoActivity
                        // reads it) before it is forwarded. finish() removes this screen, so going
                        // back from the next one does not return here.
                        JsonUtils.put(JsonUtils.getJson(json, "expect"), "cost", shData.getCost());
                        openActivity(makeStyle(DemoActivity.class, 0, "预约挂号", "back","返回", null,null),json.toString());
                        finish();
                    }
                });
            } catch (Exception e) {
                // Any exception while building or sending the request shows the same failure text
                // as a failed reply.
                e.printStackTrace();
                MessageUtils.showMessage(mThis, "预约失败！");
            }
        }
    }

}
