/*
 * Symmetric string encryption for the recommendation traffic. encode turns UTF-8 text into cipher
 * bytes and then into Base64, and decode reverses both steps. Neither method throws: any failure,
 * including a key that is not 16, 24 or 32 bytes, is logged and yields "".
 */
package com.zensalio.analytics.tools;

import android.util.Base64;

import java.nio.charset.Charset;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES/ECB/PKCS5Padding with the UTF-8 bytes of the key (16 bytes: AES-128); the cipher text travels
 * as Base64 (standard alphabet, padded, no line breaks). decode is encode's inverse.
 */
public class AESUtils {

    private static final String TAG = "AESUtils";
    private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";
    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * @return the Base64 cipher text of text, or "" when text is null or encryption fails
     */
    public static String encode(String key, String text) {
        if (text == null) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            // The key's UTF-8 bytes are used directly. A key of 16 ASCII characters gives AES-128,
            // while other lengths make init throw and the method return "".
            cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key.getBytes(UTF8), "AES"));
            byte[] encrypted = cipher.doFinal(text.getBytes(UTF8));
            // PKCS5 always adds padding, so 5 bytes of text become 16 cipher bytes, or 24 Base64
            // characters, and 16 bytes become 32, or 44 characters.
            return Base64.encodeToString(encrypted, Base64.NO_WRAP);
        } catch (Exception e) {
            LogUtils.e(TAG, "encode failed", e);
            return "";
        }
    }

    /**
     * @return the plain text of a Base64 cipher text made by encode, or "" when text is null or
     * is not such a cipher text for this key
     */
    public static String decode(String key, String text) {
        if (text == null) {
            return "";
        }
        try {
            Cipher cipher = Cipher.getInstance(TRANSFORMATION);
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key.getBytes(UTF8), "AES"));
            // DEFAULT decoding also accepts line breaks, so input wrapped by other encoders still
            // decodes.
            byte[] plain = cipher.doFinal(Base64.decode(text, Base64.DEFAULT));
            return new String(plain, UTF8);
        } catch (Exception e) {
            LogUtils.e(TAG, "decode failed", e);
            return "";
        }
    }
}
