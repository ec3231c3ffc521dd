/*
 * Paged app-info query whose result arrives asynchronously through a BizCallback.
 */
package com.selredex.double_assistant.biz;

import com.selredex.double_assistant.common.BizCallback;

public interface NonBusinessAppInfoBiz<T> {
    void getAppInfo(int pageNum, BizCallback<T> bizCallback);
}
