/*
 * Shows the sticking intro layout with its register button forced visible. Tapping the button
 * opens StickingListActivity under module type 22 with the "贴敷专区" title and no intent data.
 */
package com.wellebex.lib.activity.sticking;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.wellebex.lib.R;
import com.wellebex.med.annotation.inject.BaseActivity;

import org.json.JSONObject;

public class StickIntroActivity extends BaseActivity implements View.OnClickListener{

	/**注册按钮*/
	private Button					    registerButton;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject intentData){
		addMainView(R.layout.activity_stickintro);
		registerButton = (Button) findViewById(R.id.hospitalregister_button);
		registerButton.setVisibility(View.VISIBLE);
		registerButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v){
		// Every click on this activity opens the list screen, because the register button is the
		// only view given this listener.
		openActivity(makeStyle(StickingListActivity.class, 22, "贴敷专区", "back", "返回", null, null), null);
	}
}
