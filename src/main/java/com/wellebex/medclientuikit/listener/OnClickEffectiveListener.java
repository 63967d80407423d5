/*
 * Click listener that calls onClickEffective only when ToolUtils.isFastDoubleClick reports no
 * rapid repeat; any other click is dropped.
 */
package com.wellebex.medclientuikit.listener;

import android.view.View;

import com.wellebex.medclientuikit.utils.ToolUtils;

/**
 * 忽略快速双击的点击监听
 */
public abstract class OnClickEffectiveListener implements View.OnClickListener {

	public abstract void onClickEffective(View v);

	@Override
	public void onClick(View v) {
		if (!ToolUtils.isFastDoubleClick()) {
			onClickEffective(v);
		}
	}
}
