/*
 * Stand-in for the Baidu location SDK's LocationClientOption, which no registry serves. The stand-in
 * client gives one set position, so the options change nothing.
 */
package com.baidu.location;

public class LocationClientOption {
	public void setOpenGps(boolean openGps) {
	}

	public void setCoorType(String coorType) {
	}

	public void setScanSpan(int scanSpan) {
	}
}
