/*
 * Applies one fixed set of WebView settings and attaches the caller's clients, so every game
 * center page runs with the same JavaScript, DOM storage, file access and text encoding. Returning
 * the view lets set-up be chained in one expression.
 */
package com.selredex.gamecenter.util;

import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Common set-up of the game center's WebViews, which show local (file://) pages that call the
 * "zensalio" JS bridge and keep state in DOM storage.
 */
public class WebUtil {

	/**
	 * Turns on JavaScript, DOM storage and file access for file:// pages, and sets both clients.
	 * Returns the same WebView.
	 */
	public static WebView initWebView(WebView webView, WebViewClient webViewClient, WebChromeClient webChromeClient) {
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		settings.setAllowFileAccess(true);
		// Local pages load their scripts and data from files next to them.
		settings.setAllowFileAccessFromFileURLs(true);
		// Used to decode pages that declare no charset of their own, so text in local files is
		// read as UTF-8.
		settings.setDefaultTextEncodingName("utf-8");
		// Clients are attached after the settings, so the first page loaded already sees the
		// configuration above.
		webView.setWebViewClient(webViewClient);
		webView.setWebChromeClient(webChromeClient);
		return webView;
	}
}
