/*
 * Adapts an AQuery answer to a BizCallback. callback takes the HTTP status, and on a 200 with a
 * body parses the body's text with Gson into the given type. It then hands that parse to the
 * subclass's correctCallback and reports success or failure. The HTTP code is passed as errorCode
 * in both cases.
 */
package com.selredex.double_assistant.common;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.AjaxStatus;
import com.google.gson.Gson;
import com.selredex.double_assistant.entity.BaseInfo;

import java.lang.reflect.Type;

/**
 * AQuery callback that turns a JSON answer into a business result.
 * A 200 answer is parsed with Gson into R (described by type), then converted by correctCallback
 * into T, which reaches the BizCallback with BaseInfo.RET_SUCCESS. Any other answer, or a
 * failure while parsing or converting, reaches it with BaseInfo.RET_FAILED and a null result.
 *
 * @param <S> type AQuery delivers the answer as (its text is parsed)
 * @param <R> type the JSON is parsed into
 * @param <T> type handed to the BizCallback
 */
public abstract class AjaxJsonArrayCallBack<S, R, T> extends AjaxCallback<S> {

    private final BizCallback<T> bizCallback;
    private final Type type;

    public AjaxJsonArrayCallBack(BizCallback<T> bizCallback, Type type) {
        this.bizCallback = bizCallback;
        this.type = type;
    }

    @Override
    public void callback(String url, S object, AjaxStatus status) {
        int code = status.getCode();
        // The code is sent as text even on success, for example "200".
        String errorCode = String.valueOf(code);
        String msg = status.getMessage();
        boolean success = false;
        T result = null;
        // A 200 whose body is null counts as a failure and keeps AQuery's own message.
        if (code == 200 && object != null) {
            try {
                R response = new Gson().fromJson(object.toString(), type);
                result = correctCallback(response);
                success = true;
            } catch (Exception e) {
                e.printStackTrace();
                result = null;
                // On a parse or conversion error the message becomes the exception's text, so the
                // callback learns why it failed.
                msg = e.toString();
            }
        }
        // With no BizCallback the result is dropped.
        if (bizCallback != null) {
            if (success) {
                bizCallback.callback(BaseInfo.RET_SUCCESS, errorCode, msg, result);
            } else {
                bizCallback.callback(BaseInfo.RET_FAILED, errorCode, msg, null);
            }
        }
    }

    /**
     * Converts the parsed answer into the business result. Throwing makes the request fail.
     */
    public abstract T correctCallback(R response) throws Exception;
}
