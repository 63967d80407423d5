/*
 * An entry screen with two report kinds. Tapping either row opens the validation screen with a
 * reportType of 1 or 2 in its JSON and a different title.
 */
package com.wellebex.lib.activity.report;

import android.view.View;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.BaseActivity2;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

public class ReportEnterActivity extends BaseActivity2 implements View.OnClickListener {

    @Override
    protected void fillData(JSONObject json) {

    }

    @Override
    protected void initView() {
        addMainView(R.layout.activity_report_enter);
    }

    @Override
    public void onClick(View v) {
        JSONObject json = new JSONObject();
        // The two checks are independent, but a view has only one id, so each click opens at most
        // one screen.
        if (v.getId() == R.id.report_sh_rela) {
            JsonUtils.put(json, "reportType", 1);
            openActivity(makeStyle(ReportValiCardActivity.class, 16
                    , "生化化验单", "back", "返回", null, null), json.toString());
        }
        if (v.getId() == R.id.report_yx_rela) {
            JsonUtils.put(json, "reportType", 2);
            openActivity(makeStyle(ReportValiCardActivity.class, 16
                    , "影像化验单", "back", "返回", null, null), json.toString());
        }
    }

}
