/*
 * Stand-in for the Baidu map demo's overlay utility OverlayManager (com.baidu.mapapi.overlayutil), which
 * no registry serves: puts a group of overlays on a BaiduMap and takes them off again. The route
 * overlays give only their start and end markers (the stand-in map draws nothing).
 */
package com.baidu.mapapi.overlayutil;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.Marker;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.Overlay;
import com.baidu.mapapi.map.OverlayOptions;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.RouteLine;

import java.util.ArrayList;
import java.util.List;

public abstract class OverlayManager implements BaiduMap.OnMarkerClickListener {
	protected BaiduMap mBaiduMap;
	private final List<Overlay> mOverlayList = new ArrayList<Overlay>();

	public OverlayManager(BaiduMap baiduMap) {
		mBaiduMap = baiduMap;
	}

	public abstract List<OverlayOptions> getOverlayOptions();

	public final void addToMap() {
		removeFromMap();
		for (OverlayOptions option : getOverlayOptions())
			mOverlayList.add(mBaiduMap.addOverlay(option));
	}

	public final void removeFromMap() {
		for (Overlay overlay : mOverlayList)
			overlay.remove();
		mOverlayList.clear();
	}

	/** 把地图中心移到这些覆盖物的中点 */
	public void zoomToSpan() {
		double lat = 0, lng = 0;
		int n = 0;
		for (Overlay overlay : mOverlayList) {
			if (overlay instanceof Marker) {
				lat += ((Marker) overlay).getPosition().latitude;
				lng += ((Marker) overlay).getPosition().longitude;
				n++;
			}
		}
		if (n > 0)
			mBaiduMap.setMapStatus(MapStatusUpdateFactory.newLatLng(new LatLng(lat / n, lng / n)));
	}

	/** 点到自己的 marker 时算作已处理 */
	@Override
	public boolean onMarkerClick(Marker marker) {
		return mOverlayList.contains(marker);
	}

	/** 路线的起点、终点 marker */
	static List<OverlayOptions> routeEnds(RouteLine line) {
		List<OverlayOptions> options = new ArrayList<OverlayOptions>();
		if (line != null) {
			options.add(new MarkerOptions().position(line.getStarting().getLocation()).title("起点"));
			options.add(new MarkerOptions().position(line.getTerminal().getLocation()).title("终点"));
		}
		return options;
	}
}
