/*
 * Minimal emptiness check used by the push code in place of a platform helper.
 */
package com.selredex.xgpush;

public class StringUtil {
    /**
     * Null and zero-length strings count as empty; whitespace-only strings do not.
     */
    public static boolean isEmpty(String content)
    {
        return content == null || content.length() == 0;
    }


}
