/*
 * Survey menu screen. Tapping a row while signed in opens SurveyDetailActivity with freeType 1 or
 * 2; tapping while not signed in opens the sign-in screen instead.
 */
package com.wellebex.lib.activity.survey;

import android.os.Bundle;
import android.view.View;

import com.wellebex.lib.R;
import com.wellebex.lib.activity.user.UserSigninActivity;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

public class SurveyMainActivity extends BaseActivity implements View.OnClickListener{

 

	@Override
	public void renderContentView(Bundle savedInstanceState,
			JSONObject extraJson) {
		addMainView(R.layout.activity_survey_main);
	}

	@Override
	public void onClick(View v) {
		if (UserManager.isSignin(mThis)) {
			JSONObject json = new JSONObject();
			// The two id checks are separate ifs, but a view has one id, so at most one detail
			// screen opens per click.
			if (v.getId() == R.id.rl_first_row) {
				JsonUtils.put(json, "freeType", 1);
				openActivity(makeStyle(SurveyDetailActivity.class, 
		                24, "满意度调查", "back", "返回", null, null),
		                json.toString());
			}if (v.getId() == R.id.rl_second_row) {
				JsonUtils.put(json, "freeType", 2);
				openActivity(makeStyle(SurveyDetailActivity.class, 
		                24, "满意度调查", "back", "返回", null, null),
		                json.toString());
			}
		}else {
			// Sign-in opens with no extra data, so the tapped survey row is not carried over.
			openActivity(makeStyle(UserSigninActivity.class,
                    1, "用户登录", "back", "返回", null, null),
                    null);
		}
		
	}
	
}
