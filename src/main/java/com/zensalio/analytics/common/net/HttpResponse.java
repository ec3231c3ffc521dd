/*
 * Immutable result of HttpUtils.execute, with optional decryption of the body under the SDK
 * secret.
 */
package com.zensalio.analytics.common.net;

import com.zensalio.analytics.common.Setting;
import com.zensalio.analytics.tools.AESUtils;

/**
 * Status code and body text of a finished call.
 */
public class HttpResponse {

    private final int respCode;
    private final String respBody;

    public HttpResponse(int respCode, String respBody) {
        this.respCode = respCode;
        // Storing "" for a null body means the getter and the decryption never see null.
        this.respBody = respBody == null ? "" : respBody;
    }

    /**
     * @return the HTTP status code, compared with HttpResponseStatus.Code
     */
    public int getRespCode() {
        return respCode;
    }

    /**
     * @param bDecrypt true when the body is an AESUtils cipher text under Setting.SECRET: it is
     *                 then returned decrypted ("" when it does not decrypt); false gives the body
     *                 as received
     */
    public String getRespBody(boolean bDecrypt) {
        if (bDecrypt) {
            // A body that fails to decrypt yields "", so callers cannot tell that apart from an
            // empty reply.
            return AESUtils.decode(Setting.SECRET, respBody);
        }
        return respBody;
    }
}
