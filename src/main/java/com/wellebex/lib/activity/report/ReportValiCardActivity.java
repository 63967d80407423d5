/*
 * Collects a patient name and a report code, sends them to the server, and on success opens the
 * report list with the response. The name comes from the last saved report or from a patient
 * picker, and the code comes from a barcode scan. Both results come back through onActivityResult,
 * keyed by the two request codes. A successful lookup is saved with AppConfig.setLastReport, so
 * the next visit fills in the name. The response, tagged with reportType, becomes the list
 * screen's input.
 */
package com.wellebex.lib.activity.report;

import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.lib.activity.medreport.ReportActivity;
import com.wellebex.lib.activity.patient.PatientListReturnActivity;
import com.wellebex.med.barcode.activity.CaptureActivity;
import com.wellebex.medclientengine.app.AppConfig;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.object.PatientData;
import com.wellebex.medclientengine.utils.CloudUtils;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class ReportValiCardActivity extends BaseActivity2 implements View.OnClickListener {
    /**
     * onActivityResult uses these request codes to tell the patient picker's result from the
     * scanner's, so the two only need to differ from each other.
     */
    private final static int REQUEST_CONTACT = 1000;
    private final static int REQUEST_SCAN = 2000;
    private static final String LOG_TAG = ReportActivity.class.getSimpleName();

    /**
     * Set from the incoming JSON in fillData. It is saved with the last report and added to the
     * response that is passed on.
     */
    private int reportType;
    protected TextView userName;
    protected TextView reportId;
    protected ImageView reportImage;
    protected Button submit;

    @Override
    protected void fillData(JSONObject json) {
        reportType = JsonUtils.getInt(json, "reportType");
        String str = AppConfig.getLastReport(this);
        try {
            // An empty saved value means there is no earlier report, so the name stays blank. A
            // stored string that fails to parse is only printed.
            if (!str.isEmpty()) {
                JSONObject json2 = new JSONObject(str);
                userName.setText(JsonUtils.getStr(json2, "name"));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void initView() {
        addMainView(R.layout.activity_valireport);

        userName = (TextView) findViewById(R.id.user_name);
        reportId = (TextView) findViewById(R.id.report_id);
        reportImage = (ImageView) findViewById(R.id.report_image);
        submit = (Button) findViewById(R.id.submit_button);

        userName.setOnClickListener(this);
        reportImage.setOnClickListener(this);
        submit.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.user_name) {
            // Picking a patient needs a signed-in user; otherwise the sign-in flow opens instead
            // of the picker.
            if(!UserManager.isSignin(this)) {
                CloudUtils.gotoSignin(this);
                return;
            }
            openActivityForResult(REQUEST_CONTACT,makeStyle(PatientListReturnActivity.class,2
                    ,"就诊人信息列表","back","返回",null,"新增"),null);
        }

        if (v.getId() == R.id.report_image) {
            Intent intent = new Intent();
            intent.setClass(this, CaptureActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivityForResult(intent, REQUEST_SCAN);
        }

        if (v.getId() == R.id.submit_button) {
            // Nothing is sent until both a name and a report code are present, so a tap with
            // either field empty does nothing.
            if(userName.getText().toString().isEmpty() || reportId.getText().toString().isEmpty()) {
                return;
            }

            JSONObject jsonReq = new JSONObject();
            try {
                // The entity carries the name under "n" and the code under "c". Any failure while
                // building it is rethrown as an unchecked exception.
                jsonReq.put("request_type", 1796);
                JSONObject jsonEntity = new JSONObject();
                jsonEntity.put("n", userName.getText().toString());
                jsonEntity.put("c", reportId.getText().toString());
                jsonReq.put("request_entity", jsonEntity);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }

            CloudUtils.sendRequests(this, true, jsonReq, new JsonResultHandler() {
                @Override
                protected void onFailure(int statusCode, JSONObject json) {
                    MessageUtils.showMessage(ReportValiCardActivity.this, JsonUtils.getStr(json, "msg"));
                }

                @Override
                protected void onSuccess(int statusCode, JSONObject json) {
                    // The type is added to the server response so the list screen can read it in
                    // its own fillData.
                    JsonUtils.put(json, "reportType", reportType);
                    AppConfig.setLastReport(ReportValiCardActivity.this, userName.getText().toString()
                            , reportId.getText().toString(), "", String.valueOf(reportType));
                    openActivity(makeStyle(MyCheckReportListActivity.class, 16
                            , "我的检查项", "back", "返回", null, null), json.toString());
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode,int resultCode,Intent data) {
        // Both branches need RESULT_OK and non-null data, so a cancelled picker or scan leaves the
        // fields unchanged.
        if(requestCode == REQUEST_CONTACT && resultCode == RESULT_OK && data != null) {
            PatientData patient = (PatientData) data.getSerializableExtra("data");
            System.out.println(patient.getName());
            userName.setText(patient.getName());
        }

        if (requestCode == REQUEST_SCAN && resultCode == RESULT_OK && data != null) {
            // The scanner returns its text in the "result" extra. A missing value is logged and
            // the report code keeps its old text.
            String contentString = data.getExtras().getString("result");
            if (contentString != null) {
                reportId.setText(contentString);
            } else {
                Log.e(LOG_TAG, "Can't get scanning result!");
            }
        }
    }
}
