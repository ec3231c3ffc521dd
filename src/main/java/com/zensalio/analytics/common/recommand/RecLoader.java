/*
 * Fetches recommended apps. load posts the request's signed and encrypted body to its URL, and
 * parseRecommandData turns the response body, a JSON array, into RecAppInfo entries. Any failure,
 * whether an exception, a null response or a status other than OK, leaves the body empty. The
 * caller then gets an empty list rather than an exception.
 */
package com.zensalio.analytics.common.recommand;

import com.zensalio.analytics.biz.IAppInfo;
import com.zensalio.analytics.biz.RecAppInfo;
import com.zensalio.analytics.common.Setting;
import com.zensalio.analytics.common.net.HttpRequest;
import com.zensalio.analytics.common.net.HttpResponse;
import com.zensalio.analytics.common.net.HttpResponseStatus;
import com.zensalio.analytics.common.net.HttpUtils;
import com.zensalio.analytics.tools.AESUtils;
import com.zensalio.analytics.tools.LogUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RecLoader {
	private static final String TAG = "RecLoader";

	public RecLoader() {
	}

	public List<IAppInfo> load(RecRequest request) {
		boolean bRequestSuccess = true;
		HttpResponse httpResponse = null;
		try {
			String body = request.getSignedAndEncryptString();
			httpResponse = HttpUtils.execute(new HttpRequest(HttpRequest.Method.POST, request.getUrl(),
					body));
			// Success needs both a response and an OK code; in any other case data stays empty
			// below.
			bRequestSuccess = httpResponse != null && HttpResponseStatus.Code.OK == httpResponse.getRespCode();
		} catch (Exception e) {
			LogUtils.w(TAG, "", e);
			bRequestSuccess = false;
		}

		String data = "";
		if (bRequestSuccess) {
			LogUtils.d(TAG, "load recommand Succeed.");
			// httpResponse is non-null here, since success can only be true after a non-null
			// response was checked.
			data = httpResponse.getRespBody(false);
		}
		LogUtils.w(TAG, data);
		// Decryption is off, so the body is parsed as plain JSON.
		return parseRecommandData(data, false);
	}

	private List<IAppInfo> parseRecommandData(String data, boolean bNeedDecrypt) {
		List<IAppInfo> iAppInfos = new ArrayList<IAppInfo>();

		// Empty or null input returns a new empty list, never null.
		if (data == null || "".equals(data)) {
			LogUtils.w(TAG, "Delivery data is empty");
			return iAppInfos;
		}

		String jsonString = data;
		if (bNeedDecrypt) {
			jsonString = AESUtils.decode(Setting.SECRET, data);
		}
		try {
			JSONArray jsonArray = new JSONArray(jsonString);
			if (jsonArray != null) {
				for (int i = 0; i < jsonArray.length(); ++i) {
					// Each element is parsed on its own: a bad entry is logged and dropped while
					// the rest are kept, so three elements with the second malformed yield two
					// entries, while a body that is not a JSON array yields an empty list.
					try {
						JSONObject jsonObject = jsonArray.getJSONObject(i);
						RecAppInfo info = new RecAppInfo(jsonObject);
						iAppInfos.add(info);
					} catch (Exception e) {
						LogUtils.w(TAG, "parse recAppInfo wrong", e);
					}
				}
			}
		} catch (JSONException e) {
			LogUtils.w(TAG, "parseJSONString wrong", e);
		}
		return iAppInfos;
	}
}
