/*
 * Stand-in for the Baidu location SDK's BDLocation, which no registry serves: one position fix.
 */
package com.baidu.location;

public class BDLocation {
	double latitude;
	double longitude;
	float radius;

	public double getLatitude() {
		return latitude;
	}

	public double getLongitude() {
		return longitude;
	}

	/** 精度（米） */
	public float getRadius() {
		return radius;
	}
}
