/*
 * Converts dip or sp values to pixels using the system display metrics rather than an app context.
 * At density 2.0, dip.valueOf(8) returns 16.
 */
package com.wellebex.medutilities;

import android.content.res.Resources;
import android.util.TypedValue;

/**
 * 尺寸换算：PixValue.dip.valueOf(8) 为8dip对应的像素数。
 */
public enum PixValue {
	dip(TypedValue.COMPLEX_UNIT_DIP),
	sp(TypedValue.COMPLEX_UNIT_SP);

	private final int unit;

	PixValue(int unit) {
		this.unit = unit;
	}

	public float valueOf(float value) {
		return TypedValue.applyDimension(unit, value, Resources.getSystem().getDisplayMetrics());
	}
}
