/*
 * Stand-in for the Baidu map SDK's BaiduMap, which no registry serves. Nothing is drawn; the map keeps
 * its overlays (markers), its status and the user's location data, and calls the marker-click listener
 * when a test asks (performMarkerClick).
 */
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class BaiduMap {
	public static final int MAP_TYPE_NORMAL = 1;

	final List<Overlay> overlays = new ArrayList<Overlay>();
	private MapStatus status;
	private MyLocationData locationData;
	private OnMarkerClickListener markerClickListener;

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	BaiduMap(MapStatus status) {
		this.status = status != null ? status : new MapStatus.Builder().target(new LatLng(39.915, 116.404)).build();
	}

	/** 地图不画出来，楼块、图类型、交通图、定位图层都无可切换 */
	public void setBuildingsEnabled(boolean enabled) {
	}

	public void setMapType(int type) {
	}

	public void setMyLocationEnabled(boolean enabled) {
	}

	public void setTrafficEnabled(boolean enabled) {
	}

	public void setMapStatus(MapStatusUpdate update) {
		status = update.applyTo(status);
	}

	public void animateMapStatus(MapStatusUpdate update) {
		setMapStatus(update);
	}

	public MapStatus getMapStatus() {
		return status;
	}

	public void setMyLocationData(MyLocationData data) {
		locationData = data;
	}

	public MyLocationData getLocationData() {
		return locationData;
	}

	public Overlay addOverlay(OverlayOptions options) {
		Overlay overlay = options.newOverlay();
		overlay.map = this;
		overlays.add(overlay);
		return overlay;
	}

	public void clear() {
		for (Overlay o : overlays)
			o.map = null;
		overlays.clear();
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		markerClickListener = listener;
	}

	/** 测试用：地图上现有的覆盖物 */
	public List<Overlay> getOverlays() {
		return new ArrayList<Overlay>(overlays);
	}

	/** 测试用：点一下地图上的 marker，与用户点它一样调监听器 */
	public boolean performMarkerClick(Marker marker) {
		return markerClickListener != null && marker.map == this && markerClickListener.onMarkerClick(marker);
	}
}
