/*
 * Stand-in for the Baidu search SDK's SuggestionResult, which no registry serves. No suggestion search
 * is ever made, so it carries nothing.
 */
package com.baidu.mapapi.search.sug;

import com.baidu.mapapi.search.core.SearchResult;

public class SuggestionResult extends SearchResult {
}
