/*
 * Stand-in for the browser engine behind WebView.postUrl: a shadow that keeps Robolectric's own
 * WebView shadow, records the url and body it is given, and reports the load to the view's
 * WebViewClient as a finished load does, from the main looper.
 */
package com.daldavel.stubs;

import android.os.Handler;
import android.os.Looper;
import android.webkit.WebView;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowWebView;

@Implements(WebView.class)
public class BrowserEngine extends ShadowWebView {

	@RealObject
	private WebView webView;

	private String postedUrl;
	private byte[] postedData;

	@Implementation
	protected void postUrl(final String url, byte[] postData) {
		postedUrl = url;
		postedData = postData;
		// Unlike a real WebView, nothing is requested and onPageStarted never fires; only these
		// two callbacks are posted.
		Handler main = new Handler(Looper.getMainLooper());
		main.post(() -> getWebViewClient().onLoadResource(webView, url));
		main.post(() -> getWebViewClient().onPageFinished(webView, url));
	}

	public String getPostedUrl() {
		return postedUrl;
	}

	public byte[] getPostedData() {
		return postedData;
	}
}
