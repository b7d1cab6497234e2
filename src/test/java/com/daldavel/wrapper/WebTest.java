/*
 * Checks the two web screens WrapperUserDefined opens. GotoWebView shows a full-screen
 * WebViewDialog whose back key walks the page history before closing. Its WebViewClient sends app,
 * download and market links out as activity starts and loads plain pages itself. GotoWebDialog
 * posts form data behind a loading dialog and then shows a web view dialog; the BrowserEngine
 * shadow reveals the post and finishes the load. PostWebView's finish callback must run once per
 * close, whether by cancel or back.
 */
package com.daldavel.wrapper;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.daldavel.customdialog.PostWebView;
import com.daldavel.customdialog.WebViewDialog;
import com.daldavel.stubs.BrowserEngine;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.charset.StandardCharsets;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class WebTest extends StartedApp {

	private static final KeyEvent BACK = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);

	private WebViewDialog openWebView(String url) {
		WrapperUserDefined.GotoWebView(url, "");
		return (WebViewDialog)ShadowDialog.getLatestDialog();
	}

	private String startedActivityData() {
		// getNextStartedActivity takes the intent off Robolectric's queue, so each call sees the
		// next start, and null means nothing was started since the last call.
		Intent intent = shadowOf(activity).getNextStartedActivity();
		return intent == null ? null : intent.getDataString();
	}

	@Test
	public void gotoWebViewLoadsThePageFullScreenAndBackWalksItsHistory() {
		WebViewDialog dialog = openWebView("http://127.0.0.1/notice");
		assertTrue(dialog.isShowing());
		assertEquals(View.VISIBLE, dialog.getWindow().getDecorView().getVisibility());
		assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, dialog.getWindow().getAttributes().width);
		assertEquals("http://127.0.0.1/notice", shadowOf(dialog._webView).getLastLoadedUrl());

		// setCanGoBack picks the branch: with history, back calls goBack and the dialog stays
		// open; without history, the same key closes it.
		shadowOf(dialog._webView).setCanGoBack(true);
		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertEquals(1, shadowOf(dialog._webView).getGoBackInvocations());
		assertTrue(dialog.isShowing());
		shadowOf(dialog._webView).setCanGoBack(false);
		dialog.onKeyDown(KeyEvent.KEYCODE_BACK, BACK);
		assertFalse(dialog.isShowing());
	}

	@Test
	public void theWebViewClientOpensAppsDownloadsAndPages() {
		WebViewDialog dialog = openWebView("http://127.0.0.1/notice");
		WebView view = dialog._webView;
		WebViewClient client = shadowOf(view).getWebViewClient();

		// The launch link starts an activity whose data is the appid used as a scheme, and true
		// tells the view not to load the link itself.
		assertTrue(client.shouldOverrideUrlLoading(view, "c2shub://launchapp?appid=horse&downloadurl=get%2Fhorse"));
		assertEquals("horse://", startedActivityData());
		assertTrue(client.shouldOverrideUrlLoading(view, "http://127.0.0.1/link/download?url=http://127.0.0.1/app.apk"));
		assertEquals("http://127.0.0.1/app.apk", startedActivityData());
		// A plain https page is not handed to another activity; the client loads it into the same
		// view itself and still returns true.
		assertTrue(client.shouldOverrideUrlLoading(view, "https://127.0.0.1/event"));
		assertEquals("https://127.0.0.1/event", shadowOf(view).getLastLoadedUrl());
		assertNull(startedActivityData());
		assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=horse"));
		assertEquals("market://details?id=horse", startedActivityData());
		assertFalse(client.shouldOverrideUrlLoading(view, "about:blank"));
		CookieManager.getInstance().setCookie("http://127.0.0.1/notice", "seen");
		client.onPageFinished(view, "http://127.0.0.1/notice");

		// checkActivities(true) makes startActivity throw when no activity resolves the intent.
		// This drives the fallbacks: the launch link loads its decoded downloadurl (get%2Fhorse
		// becomes get/horse) under a portal base, and the market link shows a toast.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertTrue(client.shouldOverrideUrlLoading(view, "c2shub://launchapp?appid=horse&downloadurl=get%2Fhorse"));
		assertEquals("http://portal.example/get/horse", shadowOf(view).getLastLoadedUrl());
		assertTrue(client.shouldOverrideUrlLoading(view, "market://details?id=horse"));
		assertEquals("Application does not exist.", ShadowToast.getTextOfLatestToast());
	}

	/** Runs the posted page load: the loading dialog shows, then gives way to the web view's dialog. */
	private static Dialog finishLoad() {
		// shown is counted before idle, so the dialog at that index is the first one the posted
		// work shows, the loading dialog, which has closed again by the end of idle.
		int shown = ShadowDialog.getShownDialogs().size();
		shadowOf(Looper.getMainLooper()).idle();
		ProgressDialog loading = (ProgressDialog)ShadowDialog.getShownDialogs().get(shown);
		assertEquals("Loading...", shadowOf(loading).getMessage());
		assertFalse(loading.isShowing());
		return ShadowDialog.getLatestDialog();
	}

	@Test
	public void gotoWebDialogPostsTheDataAndShowsThePageOnceLoaded() {
		WrapperUserDefined.GotoWebDialog("http://127.0.0.1/event", "id=7&name=경마");
		Dialog dialog = finishLoad();
		assertTrue(dialog.isShowing());
		WebView view = (WebView)((ViewGroup)dialog.findViewById(android.R.id.content)).getChildAt(0);
		BrowserEngine browser = Shadow.extract(view);
		assertEquals("http://127.0.0.1/event", browser.getPostedUrl());
		// The posted body must be the data string's UTF-8 bytes, so the Korean text checks the
		// charset used.
		assertArrayEquals("id=7&name=경마".getBytes(StandardCharsets.UTF_8), browser.getPostedData());

		browser.setCanGoBack(true);
		dialog.dispatchKeyEvent(BACK);
		assertEquals(1, browser.getGoBackInvocations());
		browser.setCanGoBack(false);
		dialog.dispatchKeyEvent(BACK);
		assertFalse(dialog.isShowing());

		AtomicInteger finished = new AtomicInteger();
		new PostWebView(activity, finished::incrementAndGet).launchView("http://127.0.0.1/event", null);
		finishLoad().cancel();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, finished.get());
		new PostWebView(activity, finished::incrementAndGet).launchView("http://127.0.0.1/event", null);
		// Closing by back must fire the callback just as cancel does, taking the count from 1 to
		// 2.
		finishLoad().dispatchKeyEvent(BACK);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, finished.get());
	}
}
