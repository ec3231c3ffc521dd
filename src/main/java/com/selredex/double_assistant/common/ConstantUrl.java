package com.selredex.double_assistant.common;

/**
 * Build setting for the assistant's own requests. The store URLs are named where they are used
 * (DoubleAppInfoBizImpl) and are the same for debug and release, so init has nothing to set.
 */
public class ConstantUrl {

    /**
     * @param isDebug true for a debug run, false for release
     */
    public static void init(boolean isDebug) {
    }
}
