/*
 * Stand-in for the Baidu map SDK's Overlay, which no registry serves: a thing kept on a BaiduMap.
 */
package com.baidu.mapapi.map;

public abstract class Overlay {
	BaiduMap map;

	public void remove() {
		if (map != null)
			map.overlays.remove(this);
		map = null;
	}
}
