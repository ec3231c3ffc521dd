/*
 * Immutable description of one call, which HttpUtils.execute turns into a connection.
 */
package com.zensalio.analytics.common.net;

/**
 * One HTTP call for HttpUtils: method, full URL and, for POST, the text body.
 */
public class HttpRequest {

    public enum Method {
        GET, POST
    }

    private final Method method;
    private final String url;
    private final String body;

    /**
     * The body is written only for POST. For GET, HttpUtils ignores it.
     */
    public HttpRequest(Method method, String url, String body) {
        this.method = method;
        this.url = url;
        this.body = body;
    }

    /**
     * Leaves the body null; for a POST, HttpUtils then sends an empty body.
     */
    public HttpRequest(Method method, String url) {
        this(method, url, null);
    }

    public Method getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    public String getBody() {
        return body;
    }
}
