package com.baidu.mapapi.search.core;

/**
 * Plain stand-in for the map SDK's search result base: only its error code.
 */
public class SearchResult {

    public ERRORNO error = ERRORNO.NO_ERROR;

    public enum ERRORNO {
        NO_ERROR,
        RESULT_NOT_FOUND
    }
}
