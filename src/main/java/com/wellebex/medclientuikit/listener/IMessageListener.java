/*
 * Callback that receives message-count updates as JSON text from ToolbarReceiver.
 */
package com.wellebex.medclientuikit.listener;

/**
 * 消息数更新，jsonString含"count"
 */
public interface IMessageListener {

	void updateMessageInfo(String jsonString);
}
