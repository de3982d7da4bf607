package com.baidu.mapapi.search.poi;

import com.baidu.mapapi.search.core.SearchResult;

/**
 * Plain stand-in for the map SDK's PoiDetailSearchResult; only its type is used.
 */
public class PoiDetailSearchResult extends SearchResult {
}
