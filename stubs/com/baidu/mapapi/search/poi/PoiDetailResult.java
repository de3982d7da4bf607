package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Plain stand-in for the map SDK's PoiDetailResult; only its type is used.
 */
public class PoiDetailResult extends SearchResult {
}
