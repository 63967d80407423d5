/*
 * Stand-in for the Baidu search SDK's TransitRouteResult, which no registry serves: the routes found, or
 * null with error RESULT_NOT_FOUND when none.
 */
package com.baidu.mapapi.search.route;

import com.baidu.mapapi.search.core.SearchResult;

import java.util.List;

public class TransitRouteResult extends SearchResult {
	List<TransitRouteLine> lines;

	public List<TransitRouteLine> getRouteLines() {
		return lines;
	}
}
