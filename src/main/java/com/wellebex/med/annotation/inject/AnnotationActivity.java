package com.wellebex.med.annotation.inject;

import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * 注入框架的Activity基类
 */
public abstract class AnnotationActivity extends FragmentActivity {

	/**
	 * 是否在界面绘制之后再注入
	 */
	protected abstract boolean isAfterViewOnDraw();

	/**
	 * 默认的点击处理，子类按需覆盖
	 */
	public void onClick(View v) {
	}
}
