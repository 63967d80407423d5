/*
 * Lets the user choose how to book: the doctor option opens RegisterDocListActivity with no data,
 * so it asks for doctors without a department filter, while the department option opens
 * RegisterChooseDeptActivity. Both text views share the activity as their click listener, which
 * dispatches on the view id.
 */
package com.wellebex.lib.activity.registration.v2;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.wellebex.lib.R;
import com.wellebex.med.annotation.inject.BaseActivity;

import org.json.JSONObject;

/**
 * @FileName RegisterChooseTypeActivity
 * <p/>
 * 挂号 选择按医生或按科室
 *
 */
public class RegisterChooseTypeActivity extends BaseActivity implements View.OnClickListener {

    private TextView mDocView;
    private TextView mDeptView;

    @Override
    public void renderContentView(Bundle savedInstanceState,JSONObject cfg) {
        addMainView(R.layout.activity_register_choose_type);
        mDocView = (TextView) findViewById(R.id.reg_type_doc);
        mDeptView = (TextView) findViewById(R.id.reg_type_dept);

        mDocView.setOnClickListener(this);
        mDeptView.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // Only these two ids are handled; a click from any other view does nothing.
        int id = view.getId();
        if (id == R.id.reg_type_doc) {
            openActivity(makeStyle(RegisterDocListActivity.class, mModuleType, "选择医生", "back", "返回", null, null), null);
        } else if (id == R.id.reg_type_dept) {
            openActivity(makeStyle(RegisterChooseDeptActivity.class, mModuleType, "选择科室", "back", "返回", null, null), null);
        }
    }


}
