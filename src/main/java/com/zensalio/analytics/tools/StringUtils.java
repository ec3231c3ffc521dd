/*
 * Builds the signed request envelope: signature signs a body together with a timestamp and a
 * shared secret, and md5Hex turns that digest into hex text.
 */
package com.zensalio.analytics.tools;

import com.zensalio.analytics.common.Setting;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class StringUtils {

    private static final String TAG = "StringUtils";

    /**
     * Wraps body with its signature: {"data": body, "sign": lowercase hex MD5 of body + ts +
     * Setting.SECRET}. The server takes "data" as sent, recomputes the MD5 with the ts of the
     * request URL and compares.
     */
    public static String signature(String body, String ts) {
        // A null body is signed and sent as the empty string, and a null ts is joined in as the
        // text null by Java string concatenation.
        String data = body == null ? "" : body;
        JSONObject signed = new JSONObject();
        try {
            signed.put("data", data);
            signed.put("sign", md5Hex(data + ts + Setting.SECRET));
        } catch (JSONException e) {
            LogUtils.e(TAG, "", e);
        }
        return signed.toString();
    }

    private static String md5Hex(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            // Encodes as UTF-8 explicitly so the digest does not depend on the platform's default
            // charset.
            byte[] hash = digest.digest(text.getBytes(Charset.forName("UTF-8")));
            StringBuilder sb = new StringBuilder(hash.length * 2);
            for (byte b : hash) {
                // Masking with 0xff makes a negative byte positive, so -1 gives "ff" and 10 gives
                // "0a"; the sixteen MD5 bytes give 32 characters.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (NoSuchAlgorithmException e) {
            // Every Java and Android runtime provides MD5.
            throw new IllegalStateException(e);
        }
    }
}
