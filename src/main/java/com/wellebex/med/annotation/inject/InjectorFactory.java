/*
 * Hook called after an activity sets its content view; it does nothing.
 */
package com.wellebex.med.annotation.inject;

import android.app.Activity;

/**
 * 注入工厂：代码中没有使用注解，故setContentView之后无需注入任何内容
 */
public class InjectorFactory {

	public static void injectAfterSetContentView(Activity activity) {
	}
}
