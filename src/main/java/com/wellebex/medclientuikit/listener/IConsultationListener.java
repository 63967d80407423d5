/*
 * Callback that receives a consultation push payload as text from ToolbarReceiver.
 */
package com.wellebex.medclientuikit.listener;

/**
 * 咨询推送更新
 */
public interface IConsultationListener {

	void updateConsultationInfo(String pushXml);
}
