/*
 * Each constant maps a share target to the name string that ShareUtils.getPackageName compares
 * against. WeChat and Moments resolve to the same app, as do QQ and QZone.
 */
package com.selredex.sharelibrary;

/**
 * The platforms ShareUtils.showShare shares to; getValue() is the platform name it takes.
 */
public enum ShareName {
    WECHAT_NAME("Wechat"),
    WECHATMOMENTS_NAME("WechatMoments"),
    QQ_NAME("QQ"),
    QZONE_NAME("QZone");

    private final String value;

    ShareName(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }
}
