/*
 * Stand-in for the Baidu map SDK's BitmapDescriptor, which no registry serves: a marker's image, never
 * loaded since the stand-in map draws nothing.
 */
package com.baidu.mapapi.map;

public class BitmapDescriptor {
	public void recycle() {
	}
}
