/*
 * Small working replacement for nohttp's Response: the parsed body of a request, or the exception
 * that ended it.
 */
package com.yanzhenjie.nohttp.rest;

public class Response<T> {
    private final T mResult;
    private final Exception mException;

    Response(T result, Exception exception) {
        mResult = result;
        mException = exception;
    }

    /** The body, or null when the request failed. */
    public T get() {
        return mResult;
    }

    /** The failure, or null when the request succeeded. */
    public Exception getException() {
        return mException;
    }
}
