/*
 * Makes platform calls only when Build.VERSION.SDK_INT reports a level that has them. The nested
 * classes marked @TargetApi hold those calls and are reached only after the check. Below that
 * level, the transition and overview-mode calls do nothing, and posting falls back to loading the
 * URL.
 */
package com.velteza.C2GCore;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebView;

import org.apache.http.util.EncodingUtils;

public class CompatibilityHelper {

	public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR)
			EclairCompat.overridePendingTransition(activity, enterAnim, exitAnim);
	}
	
	public static void webViewPostUrl(WebView webView, String url, String urlData, String encoding, boolean needsFallback) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR) {
			EclairCompat.webViewPostUrl(webView, url, urlData, encoding);
		
		} else {
			if ((webView == null) || TextUtils.isEmpty(url))
				return;

			// Without postUrl, the data is sent as a query string only when needsFallback is set:
			// a url U with urlData a=1 loads U?a=1. The encoding argument is not used on this
			// path.
			if (needsFallback) url += "?" + urlData;
			webView.loadUrl(url);
		}
	}

	public static void setLoadWebViewOverviewMode(WebView webView, boolean overviewMode) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ECLAIR_MR1)
			EclairMR1Compat.setLoadWebViewOverviewMode(webView, overviewMode);
	}
	
	@TargetApi(Build.VERSION_CODES.ECLAIR)
	public static class EclairCompat {
		
		public static void overridePendingTransition(Activity activity, int enterAnim, int exitAnim) {
			if (activity != null)
				activity.overridePendingTransition(enterAnim, exitAnim);
		}
		
		public static void webViewPostUrl(WebView webView, String url, String urlData, String encoding) {		
			if ((webView == null) || TextUtils.isEmpty(url))
				return;
				
			// EncodingUtils.getBytes turns urlData into bytes in the named charset, and postUrl
			// sends those bytes as the request body.
			webView.postUrl(url, EncodingUtils.getBytes(urlData, encoding));			
		}		
	}
	
	@TargetApi(Build.VERSION_CODES.ECLAIR_MR1)
	public static class EclairMR1Compat {

		public static void setLoadWebViewOverviewMode(WebView webView, boolean overviewMode) {
			if (webView != null)
				webView.getSettings().setLoadWithOverviewMode(overviewMode);
		}		
	}
}
