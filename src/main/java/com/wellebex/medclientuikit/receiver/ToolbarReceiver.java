/*
 * Passes toolbar broadcasts on to the Context the receiver runs in. The action is the package name
 * plus ".action.TOOLBAR", so package a.b gives a.b.action.TOOLBAR. One intent may carry both
 * extras; each is delivered only when present and only when the Context implements the matching
 * listener, and otherwise it is ignored.
 */
package com.wellebex.medclientuikit.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.wellebex.medclientuikit.listener.IConsultationListener;
import com.wellebex.medclientuikit.listener.IMessageListener;

/**
 * 工具栏广播：把消息数和咨询推送转给注册它的界面
 */
public class ToolbarReceiver extends BroadcastReceiver {

	public static final String EXTRA_MESSAGE = "message";
	public static final String EXTRA_CONSULTATION = "consultation";

	public static String getAction(Context context) {
		return context.getPackageName() + ".action.TOOLBAR";
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		String message = intent.getStringExtra(EXTRA_MESSAGE);
		if (null != message && context instanceof IMessageListener) {
			((IMessageListener) context).updateMessageInfo(message);
		}
		String consultation = intent.getStringExtra(EXTRA_CONSULTATION);
		if (null != consultation && context instanceof IConsultationListener) {
			((IConsultationListener) context).updateConsultationInfo(consultation);
		}
	}
}
