/*
 * Plain holder of string fields that the application's getPayload builds from custom content.
 */
package com.selredex.xgpush;

public class PushPayload {
    public String content;
    public String title;
    public String activity;
    public String url;
    public String key;
    public String value;

}
