package com.selredex.double_assistant.util;

/**
 * String helpers shared by the assistant and the game center.
 */
public class StringUtil {

    /**
     * True for null or "".
     */
    public static boolean isEmpty(String str) {
        return str == null || str.length() == 0;
    }
}
