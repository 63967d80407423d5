/*
 * Shows a completed registration payment. initView inflates the layout, finds the views and wires
 * two buttons: one hides the tip banner, the other returns to the main screen. fillData then
 * copies fields of the given JSON (credential, department, doctor, time, queue number, order time,
 * patient name, fees) into those views, so it depends on initView having run first.
 */
package com.wellebex.lib.activity.gh;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.lib.util.Util;
import com.wellebex.medclientengine.object.RegisterData;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPaySuccessActivity extends BaseActivity2{

    protected ImageView imgCode;

    protected TextView  reg_hos_name, textCredence, textDepartment, textDoctor, textPhone, textName, textSex, textDoctor2,
            textDepartment2, textName2, textSex2, textCard, textPhone2, textCard2, textStatus, textStatus2, textTime,textXdTime;
    protected TextView all_money,reg_money,reg_pay_text,reg_service_pay_text;
    protected RegisterData regData;
    protected JSONObject json;

    protected RelativeLayout lytDoctor;
    private TextView closeView;
    private RelativeLayout tipLayout;
    private Button back;
    @Override
    protected void initView() {
        addMainView(R.layout.activity_gh_zhifu_success);
        closeView = (TextView) findViewById(R.id.zhifu_success_tip_close);
        tipLayout = (RelativeLayout) findViewById(R.id.tip_layout_close);
        // Hiding the tip affects only this screen instance; nothing is stored.
        closeView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                tipLayout.setVisibility(View.GONE);
            }
        });
        back = (Button) findViewById(R.id.back);
        // Back goes to the main screen through Util.gotoMain, not to the previous screen.
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Util.gotoMain(mThis);
            }
        });
        reg_service_pay_text = (TextView) findViewById(R.id.reg_service_pay_text);
        reg_pay_text = (TextView) findViewById(R.id.reg_pay_text);

        textCredence = (TextView) findViewById(R.id.reg_detail_credence_text);
        textTime = (TextView) findViewById(R.id.reg_detail_time_text);
        textName = (TextView) findViewById(R.id.reg_detail_name_text);
        textSex = (TextView) findViewById(R.id.reg_detail_sex_text);
        textDoctor = (TextView) findViewById(R.id.reg_detail_dr_name_text);
        textDepartment = (TextView) findViewById(R.id.reg_detail_dep_name_text);
        lytDoctor = (RelativeLayout) findViewById(R.id.reg_detail_doctor_layout);

        textName2 = (TextView) findViewById(R.id.reg_detail_name);
        textSex2 = (TextView) findViewById(R.id.reg_detail_sex);
        textDoctor2 = (TextView) findViewById(R.id.reg_detail_dr_name);
        textDepartment2 = (TextView) findViewById(R.id.reg_detail_dep_name);
        textXdTime = (TextView) findViewById(R.id.reg_xd_time_text);
    }

    @Override
    protected void fillData(JSONObject data) {

        // The JSON is kept in the json field as well as being shown.
        json = data;

        // getString throws JSONException for a missing key, so fields set before that key stay
        // filled and every later one, fees included, is skipped.
        try {
        	textCredence.setText(json.getString("password"));
			textDepartment.setText(json.getString("depname"));
			textDoctor.setText(json.getString("docname"));
			textTime.setText(json.getString("time"));
			// The queue number is shown in the sex field, framed as "第<index>号"; index "5" gives
			// "第5号".
			textSex.setText("第"+json.getString("index")+"号");
			textXdTime.setText(json.getString("xdtime"));
			textName.setText(json.getString("pname"));

            if(json.getString("regFee") != null){
            	// The fee goes through double and back, so "15" is shown as "15.0元".
            	double reg_pay=Double.parseDouble(json.getString("regFee"));
            	reg_pay_text.setText(String.valueOf(reg_pay)+"元");
            }
            if(json.getString("serviceFee") != null){
            	// Same formatting as the registration fee: "2" becomes "2.0元".
            	double service_pay = Double.parseDouble(json.getString("serviceFee"));
            	reg_service_pay_text.setText(String.valueOf(service_pay)+"元");
            }
		} catch (JSONException e) {
			e.printStackTrace();
		}
    }

}
