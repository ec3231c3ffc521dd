/*
 * Named status codes, which callers compare with HttpResponse.getRespCode.
 */
package com.zensalio.analytics.common.net;

/**
 * HTTP status codes the SDK checks.
 */
public class HttpResponseStatus {

    public static class Code {
        public static final int OK = 200;
    }
}
