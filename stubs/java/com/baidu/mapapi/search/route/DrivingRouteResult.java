/*
 * Stand-in for the Baidu search SDK's DrivingRouteResult, which no registry serves: the routes found, or
 * null with error RESULT_NOT_FOUND when none.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class DrivingRouteResult extends SearchResult {
	List<DrivingRouteLine> lines;

	public List<DrivingRouteLine> getRouteLines() {
		return lines;
	}
}
