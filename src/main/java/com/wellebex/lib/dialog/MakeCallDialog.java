/*
 * Shows the hospital hotline in a titleless dialog; the call button opens the dialer with that
 * number and the cancel button just closes.
 */
package com.wellebex.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.wellebex.lib.R;

/**
 * 热线电话：显示医院热线，"拨打"打开拨号界面
 */
public class MakeCallDialog extends Dialog {

	public MakeCallDialog(Context context) {
		super(context);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView or the platform throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.dialog_make_call);

		findViewById(R.id.make_call_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String number = getContext().getString(R.string.hospital_hotline);
				// ACTION_DIAL fills in the dialer but does not place the call, so no call
				// permission is needed.
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + number));
				getContext().startActivity(intent);
				dismiss();
			}
		});
		findViewById(R.id.make_call_cancel_button).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
	}
}
