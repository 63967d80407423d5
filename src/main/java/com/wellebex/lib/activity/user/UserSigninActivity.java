/*
 * Signs a user in or registers a new one from two groups of fields on the same layout. onClick
 * sends each button to signin or signup, each checks for empty fields before calling UserManager.
 * Both share closeOnSuccess, which on success shows a message, sets RESULT_OK and closes the
 * screen; on failure it shows the server's msg and leaves the screen open.
 */
package com.wellebex.lib.activity.user;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.wellebex.lib.R;
import com.wellebex.med.annotation.inject.BaseActivity;
import com.wellebex.medclientengine.handler.JsonResultHandler;
import com.wellebex.medclientengine.manager.UserManager;
import com.wellebex.medclientengine.utils.MessageUtils;
import com.wellebex.medutilities.CommonUtils;
import com.wellebex.medutilities.JsonUtils;

import org.json.JSONObject;

/**
 * 用户登录（账号+密码）与注册（昵称、手机号、密码）
 */
public class UserSigninActivity extends BaseActivity implements View.OnClickListener {

	private EditText mAccount, mPassword;
	private EditText mSignupName, mSignupPhone, mSignupPassword;

	@Override
	public void renderContentView(Bundle savedInstanceState, JSONObject json) {
		addMainView(R.layout.screens_signin);
		mAccount = (EditText) findViewById(R.id.scr_signin_account);
		mPassword = (EditText) findViewById(R.id.scr_signin_password);
		mSignupName = (EditText) findViewById(R.id.scr_signup_name);
		mSignupPhone = (EditText) findViewById(R.id.scr_signup_phone);
		mSignupPassword = (EditText) findViewById(R.id.scr_signup_password);
		findViewById(R.id.scr_signin_button).setOnClickListener(this);
		findViewById(R.id.scr_signup_button).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Both buttons share this listener, so the view id picks the action.
		if (v.getId() == R.id.scr_signin_button) {
			signin();
		} else if (v.getId() == R.id.scr_signup_button) {
			signup();
		}
	}

	private void signin() {
		String account = mAccount.getText().toString().trim();
		// The password is not trimmed, so leading or trailing spaces count as part of it; account,
		// name and phone are trimmed.
		String password = mPassword.getText().toString();
		if (CommonUtils.isEmptyString(account) || CommonUtils.isEmptyString(password)) {
			MessageUtils.showMessage(mThis, "账号和密码不能为空！");
			return;
		}
		// The boolean passed as true is handed to UserManager as is.
		UserManager.patientSignin(this, true, account, password, closeOnSuccess("登录成功！"));
	}

	private void signup() {
		String name = mSignupName.getText().toString().trim();
		String phone = mSignupPhone.getText().toString().trim();
		String password = mSignupPassword.getText().toString();
		// Any one of the three fields being empty stops registration before a request is sent.
		if (CommonUtils.isEmptyString(name) || CommonUtils.isEmptyString(phone) || CommonUtils.isEmptyString(password)) {
			MessageUtils.showMessage(mThis, "请填写昵称、手机号和密码！");
			return;
		}
		// 注册成功后UserManager自动用手机号和密码登录
		UserManager.userSignup(this, name, phone, password, closeOnSuccess("注册成功！"));
	}

	/**
	 * 成功时提示并关闭本页，失败时显示服务器的msg
	 */
	private JsonResultHandler closeOnSuccess(final String successMessage) {
		return new JsonResultHandler() {
			@Override
			protected void onSuccess(int statusCode, JSONObject json) {
				MessageUtils.showMessage(mThis, successMessage);
				// The result is set before the screen closes so the caller gets RESULT_OK.
				setResult(RESULT_OK);
				closeActivity();
			}

			@Override
			protected void onFailure(int statusCode, JSONObject json) {
				MessageUtils.showMessage(mThis, JsonUtils.getStr(json, "msg"));
			}
		};
	}
}
