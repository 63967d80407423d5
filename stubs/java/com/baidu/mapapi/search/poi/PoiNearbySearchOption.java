/*
 * Stand-in for the Baidu search SDK's PoiNearbySearchOption, which no registry serves.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.model.LatLng;

public class PoiNearbySearchOption {
	LatLng location;
	String keyword;
	int radius;

	public PoiNearbySearchOption location(LatLng location) {
		this.location = location;
		return this;
	}

	public PoiNearbySearchOption keyword(String keyword) {
		this.keyword = keyword;
		return this;
	}

	/** 半径（米） */
	public PoiNearbySearchOption radius(int radius) {
		this.radius = radius;
		return this;
	}
}
