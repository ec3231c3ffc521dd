/*
 * Callback contract for a single request: one call per request, carrying the status, the HTTP
 * code, a message and the result.
 */
package com.selredex.double_assistant.common;

/**
 * Result of a business request.
 * status is BaseInfo.RET_SUCCESS (0) when result holds the answer, or BaseInfo.RET_FAILED (-1)
 * when the request, its parsing or its conversion failed, in which case result is null.
 * errorCode is the HTTP status code as text, and msg describes the answer or the failure.
 */
public interface BizCallback<T> {

    void callback(int status, String errorCode, String msg, T result);
}
