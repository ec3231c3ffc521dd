/*
 * Base Application that links the XG push service to click intents chosen from the notification's
 * custom content. onCreate registers the app, installs PushNotifyCallback with a reference back to
 * this application, and then calls the subclass hook registerPush. The helpers form a chain:
 * isInvalidContent tests that the content is a JSON object, getPayload turns it into a
 * PushPayload, and getIntent maps that payload to an activity, a view or a launch intent.
 * Subclasses supply receiveNotify, registerPush and commondPush.
 */
package com.selredex.xgpush;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.tencent.android.tpush.XGNotifaction;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Application that registers with the XG push service and, through PushNotifyCallback, gives each
 * push notification whose custom content is a PushPayload JSON object a click intent built by
 * getIntent.
 */
public abstract class PushApplication extends Application {

    /**
     * Called for every notification the push service hands over, after its click intent has been
     * replaced (when its custom content allowed one).
     */
    public abstract void receiveNotify(XGNotifaction xgNotifaction);

    /**
     * Called at the end of onCreate, once the app is registered with the push service.
     */
    public abstract void registerPush();

    /**
     * A push command for the app, with the path it concerns.
     */
    public abstract void commondPush(String downloadPath);

    @Override
    public void onCreate() {
        super.onCreate();
        XGPushManager.registerPush(getApplicationContext());
        // The callback is installed before the subclass hook runs, so it is already in place when
        // registerPush executes.
        XGPushManager.setNotifactionCallback(new PushNotifyCallback(this));
        registerPush();
    }

    /**
     * @return true unless content is a JSON object
     */
    protected boolean isInvalidContent(String content) {
        if (StringUtil.isEmpty(content)) {
            return true;
        }
        try {
            // The object is built only to test the syntax. It is then discarded.
            new JSONObject(content);
            return false;
        } catch (JSONException e) {
            return true;
        }
    }

    /**
     * @return the payload content describes, or null when it does not parse
     */
    protected PushPayload getPayload(String content) {
        try {
            // JSON fields missing from the content stay null in the payload, which makes getIntent
            // fall through to its next case.
            return new Gson().fromJson(content, PushPayload.class);
        } catch (JsonSyntaxException e) {
            return null;
        }
    }

    /**
     * The intent a click on the notification starts:
     * <ul>
     * <li>activity set: that activity of this app (a name starting with "." is taken relative to
     * the package), with url as its data when set;</li>
     * <li>else url set: a view intent for the url;</li>
     * <li>else key set: this app's launch activity.</li>
     * </ul>
     * A set key is put in as an extra with value. Null when the payload names none of these, and
     * the notification keeps its own click action.
     */
    protected Intent getIntent(PushPayload payload) {
        if (payload == null) {
            return null;
        }
        Intent intent;
        if (!StringUtil.isEmpty(payload.activity)) {
            // With package com.app, ".ui.Main" becomes "com.app.ui.Main", while "com.other.Main"
            // is used unchanged.
            String className = payload.activity.startsWith(".")
                    ? getPackageName() + payload.activity : payload.activity;
            intent = new Intent();
            // The component is always looked up in this app's own package, whatever the class name
            // says.
            intent.setClassName(getPackageName(), className);
            if (!StringUtil.isEmpty(payload.url)) {
                intent.setData(Uri.parse(payload.url));
            }
        } else if (!StringUtil.isEmpty(payload.url)) {
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(payload.url));
        } else if (!StringUtil.isEmpty(payload.key)) {
            // This can be null when the app has no launcher activity, so the method returns null
            // instead of a bare intent.
            intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
            if (intent == null) {
                return null;
            }
        } else {
            return null;
        }
        if (!StringUtil.isEmpty(payload.key)) {
            // The extra is added in every case, and the value may be null.
            intent.putExtra(payload.key, payload.value);
        }
        // Android requires this flag for an activity start that comes from an Application or
        // another non-activity context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }
}
