// Stand-in for the XG push SDK's XGPushClickedResult (com.tencent.android.tpush), which is not
// served here: a plain holder of the custom content (JSON text) of a clicked push notification.
package com.tencent.android.tpush;

/**
 * Returns the custom content exactly as passed to the constructor.
 */
public class XGPushClickedResult {

    private final String customContent;

    public XGPushClickedResult(String customContent) {
        this.customContent = customContent;
    }

    public String getCustomContent() {
        return customContent;
    }

    @Override
    public String toString() {
        return "XGPushClickedResult{customContent=" + customContent + "}";
    }
}
