/*
 * Stand-in for the Baidu search SDK's RoutePlanSearch, which no registry serves. Each search answers, on
 * the main Looper, one straight route from start to end: its real (great-circle) length, and its duration
 * at a city speed for the way of travel. A missing start or end gives RESULT_NOT_FOUND.
 */
package com.baidu.mapapi.search.route;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.RouteLine;
import com.baidu.mapapi.search.core.RouteNode;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.utils.DistanceUtil;

import java.util.Collections;
import java.util.List;

public class RoutePlanSearch {
	// 米/秒：驾车 30km/h，公交 18km/h，步行 5km/h
	private static final double DRIVING_SPEED = 30 / 3.6;
	private static final double TRANSIT_SPEED = 18 / 3.6;
	private static final double WALKING_SPEED = 5 / 3.6;

	private final Handler handler = new Handler(Looper.getMainLooper());
	private OnGetRoutePlanResultListener listener;

	public static RoutePlanSearch newInstance() {
		return new RoutePlanSearch();
	}

	public void setOnGetRoutePlanResultListener(OnGetRoutePlanResultListener listener) {
		this.listener = listener;
	}

	public boolean drivingSearch(DrivingRoutePlanOption option) {
		final DrivingRouteResult result = new DrivingRouteResult();
		result.lines = route(option.from, option.to, DRIVING_SPEED, new DrivingRouteLine(), result);
		handler.post(() -> {
			if (listener != null)
				listener.onGetDrivingRouteResult(result);
		});
		return true;
	}

	public boolean transitSearch(TransitRoutePlanOption option) {
		final TransitRouteResult result = new TransitRouteResult();
		result.lines = route(option.from, option.to, TRANSIT_SPEED, new TransitRouteLine(), result);
		handler.post(() -> {
			if (listener != null)
				listener.onGetTransitRouteResult(result);
		});
		return true;
	}

	public boolean walkingSearch(WalkingRoutePlanOption option) {
		final WalkingRouteResult result = new WalkingRouteResult();
		result.lines = route(option.from, option.to, WALKING_SPEED, new WalkingRouteLine(), result);
		handler.post(() -> {
			if (listener != null)
				listener.onGetWalkingRouteResult(result);
		});
		return true;
	}

	public void destroy() {
		listener = null;
	}

	private static <T extends RouteLine> List<T> route(PlanNode from, PlanNode to, double speed, T line,
			SearchResult result) {
		if (from == null || to == null || from.location == null || to.location == null) {
			result.error = SearchResult.ERRORNO.RESULT_NOT_FOUND;
			return null;
		}
		double distance = DistanceUtil.getDistance(from.location, to.location);
		line.setStarting(RouteNode.location(from.location));
		line.setTerminal(RouteNode.location(to.location));
		line.setDistance((int) Math.round(distance));
		line.setDuration((int) Math.round(distance / speed));
		return Collections.singletonList(line);
	}
}
