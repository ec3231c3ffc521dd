/*
 * Builds an update-check URL that carries the package name and the installed versionCode, then
 * starts an AQuery request whose String body goes to the caller's callback.
 */
package com.selredex.gamecenter.biz;

import android.content.Context;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.androidquery.AQuery;
import com.androidquery.callback.AjaxCallback;

/**
 * Asks the update host about this app's newest version and inner-page version.
 */
public class UpdateBiz {

	private static final String UPDATE_URL = "http://store.example/gamecenter/update";

	/**
	 * Sends this app's package name and installed versionCode. The callback gets the body as a
	 * String (typed Object for the caller's cast).
	 */
	@SuppressWarnings({"unchecked", "rawtypes"})
	public void update(Context context, AjaxCallback<Object> callback) {
		String packageName = context.getPackageName();
		// The versionCode stays 0 when this app's own package info cannot be read.
		int versionCode = 0;
		try {
			versionCode = context.getPackageManager().getPackageInfo(packageName, 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// Uri.Builder encodes the query values; for versionCode 12 the query ends in
		// packageName=<package>&versionCode=12.
		String url = Uri.parse(UPDATE_URL).buildUpon()
				.appendQueryParameter("packageName", packageName)
				.appendQueryParameter("versionCode", String.valueOf(versionCode))
				.build().toString();
		// The body must come back as a String, which AjaxCallback<Object> can't name as its type.
		AjaxCallback raw = callback;
		raw.url(url);
		raw.type(String.class);
		// The callback already carries the url and the type, so the one-argument ajax call uses
		// them.
		new AQuery(context).ajax(callback);
	}
}
