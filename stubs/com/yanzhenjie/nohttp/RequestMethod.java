/*
 * Small working replacement for nohttp's RequestMethod (the HTTP client library is not available):
 * the request methods used by the app (POST for requests, GET for downloads).
 */
package com.yanzhenjie.nohttp;

public enum RequestMethod {
    GET, POST
}
