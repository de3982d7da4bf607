package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Plain stand-in for the map SDK's PoiIndoorResult; only its type is used.
 */
public class PoiIndoorResult extends SearchResult {
}
