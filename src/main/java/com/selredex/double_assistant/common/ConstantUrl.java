package com.selredex.double_assistant.common;

/**
 * Build setting for the assistant's own requests. The store URLs are named where they are used
 * (DoubleAppInfoBizImpl) and are the same for debug and release; init only records which one
 * this run is.
 */
public class ConstantUrl {

    /**
     * Stays false until init runs.
     */
    public static boolean isDebug;

    /**
     * @param isDebug true for a debug run, false for release
     */
    public static void init(boolean isDebug) {
        ConstantUrl.isDebug = isDebug;
    }
}
