/*
 * Stand-in for the Tencent (QQ) open SDK's Tencent class, which no registry serves: does nothing.
 */
package com.tencent.tauth;

import android.content.Context;

public class Tencent {
	public static Tencent createInstance(String appId, Context context) {
		return new Tencent();
	}

	public void logout(Context context) {
	}
}
