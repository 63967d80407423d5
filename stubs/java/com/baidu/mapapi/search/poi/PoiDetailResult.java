/*
 * Stand-in for the Baidu search SDK's PoiDetailResult, which no registry serves. No detail search is
 * ever made, so it carries nothing.
 */
package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

public class PoiDetailResult extends SearchResult {
}
