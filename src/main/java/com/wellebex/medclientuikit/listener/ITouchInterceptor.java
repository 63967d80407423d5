/*
 * Callback for a child to allow or block its parent's touch interception.
 */
package com.wellebex.medclientuikit.listener;

/**
 * 是否禁止父控件拦截触摸事件
 */
public interface ITouchInterceptor {

	void disallowIntercept(boolean disallow);
}
