/*
 * Full-screen dialog that shows serverURL in a WebView with a centred loading spinner and routes
 * link clicks. A launchapp hub link opens another app by its scheme, download links and non-web
 * schemes go to external activities, and other web links stay in the view. The constructor builds
 * the views, onCreate (run by the first show) places them in the window and hides it, and show
 * then starts the load and reveals the window unless isViewInvisible is set. Back walks the page
 * history before dismissing.
 */
package com.daldavel.customdialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import java.util.HashMap;

import org.json.JSONException;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewDialog extends Dialog {
	private ProgressBar  _spinner;
	public  WebView 	 _webView;
	private Activity 	 activity;
	
	private String       serverURL;
	
	/**
	 * False unless set; when true, show loads the page but leaves the window hidden.
	 */
	private boolean      isViewInvisible;
	public WebViewDialog(Activity a,String url) {
		super(a, android.R.style.Theme_Black_NoTitleBar);
		this.activity = a;
		this.serverURL = url;
			
		// The views must exist before onCreate adds them to the layout.
		this.initSubViews();
	}

	public void initSubViews() {
		this._spinner = new ProgressBar(this.activity, null, android.R.attr.progressBarStyle);
		this._spinner.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT,FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
		
		
		this._webView = new WebView(activity);
		WebSettings webSettings = this._webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
		webSettings.setDefaultTextEncodingName("UTF-8");
		webSettings.setSavePassword(false);
		this._webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT));
		
		this._webView.setWebViewClient(new PeppermintWebViewClient());
		this._webView.setWebChromeClient(new WebChromeClient() {
			
			@Override
			public void onConsoleMessage(String message, int lineNumber, String sourceID) {
				super.onConsoleMessage(message, lineNumber, sourceID);
			}
			
		});
		this._webView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT));
		this._webView.setVerticalScrollbarOverlay(true);
		this._webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
		// Every load goes to the network instead of the cache.
		this._webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		
		this._webView.getSettings().setDefaultTextEncodingName("UTF-8");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	    getWindow().getAttributes().windowAnimations=android.R.style.Animation_Dialog;
		
	    FrameLayout rootFrameLayout = new FrameLayout(this.activity);
		
		this.getWindow().setType(256);
		this.getWindow().setGravity(Gravity.TOP);		
		
		rootFrameLayout.addView(this._webView);
		// Added after the WebView so the spinner draws on top of it.
		rootFrameLayout.addView(this._spinner);
		
		this.addContentView(rootFrameLayout, new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,FrameLayout.LayoutParams.FILL_PARENT));
		
		// kept hidden until show() makes it visible
		this.getWindow().getDecorView().setVisibility(View.GONE);
		// The sync manager must exist before onPageFinished calls getInstance, and show reaches
		// onCreate before it starts any load.
		CookieSyncManager.createInstance(this.activity);
		
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
	}

	@Override
	public boolean  onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			
			// Back steps through page history first; only with none left is the dialog dismissed,
			// and the event still reaches the base handler.
			if(this._webView != null && this._webView.canGoBack()){
				this._webView.goBack();
				return true;
			}
			this.dismiss();
		}
		return super.onKeyDown(keyCode, event);
	}

	private class PeppermintWebViewClient extends WebViewClient {
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {

			try {
				// Parsed for every URL, though only the launchapp branch reads it; a URL without a
				// query gives null, which handleLaunchAppScheme ignores.
				Dictionary values = Dictionary.queryDictionary(url);
				if(url.startsWith("c2shub://launchapp")) { 
					WebViewDialog.this.handleLaunchAppScheme(values);
				} else if(url.startsWith("http") || url.startsWith("https")) {
					
					String strPrefix = "link/download?url=";
					int index = url.indexOf(strPrefix);
					
					if(index != -1){
						String downloadURL = url.substring(index + strPrefix.length(), url.length());
						
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri location = Uri.parse(downloadURL);
						intent.setData(location);
						WebViewDialog.this.activity.startActivity(intent);
					}else{
						_webView.loadUrl(url);
					}
				} else if(url.equals("about:blank")) {
					// False lets the WebView load about:blank itself; every branch this method
					// handles returns true.
					return false;
				} else {
						
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						Uri location = Uri.parse(url);
						intent.setData(location);
						WebViewDialog.this.activity.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						e.printStackTrace();
						
						// No activity handles the scheme, so the user gets a short toast instead.
						WebViewDialog.this.activity.runOnUiThread( new Runnable() {

							@SuppressLint("ShowToast")
							@Override
							public void run() {
								Toast.makeText( WebViewDialog.this.getContext(),"Application does not exist.", Toast.LENGTH_SHORT).show();
							}

						});
						
					}
				}
				return true;
			} catch (JSONException e) {
				return false;
			}
		}



		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			WebViewDialog.this._spinner.setVisibility(View.VISIBLE);
		}
		@Override
		public void onPageFinished(WebView view, String url) {
			WebViewDialog.this._spinner.setVisibility(View.GONE);
			// Cookies are flushed to storage before being read back for the loaded URL.
			CookieSyncManager.getInstance().sync();

			CookieManager  cookieManager = CookieManager.getInstance();
			String cookieString  = cookieManager.getCookie(url);

			if(cookieString != null) {
				String cookies[] = cookieString.split(";");
				HashMap<String, String> values = new HashMap<String, String>();
				for(int i = 0; i < cookies.length; ++i) {
					// Splits on the first equals sign only, so values containing '=' stay whole
					// and a cookie with no '=' maps to an empty string; names keep the leading
					// space left by the '; ' separator.
					String keyValue[] = cookies[i].split( "=", 2 );
					if(keyValue[0].startsWith( " " )) {
					}
					values.put(keyValue[0], keyValue.length > 1 ? keyValue[1] : "");
				}
			}
		}
	}

	/**
	 * The values arrive URL-decoded from Dictionary; with no appid, nothing happens.
	 */
	private void handleLaunchAppScheme(Dictionary dictionary) throws JSONException {
		if((dictionary == null) || !dictionary.has("appid")) {
			return;
		}

		try {
			String appid = (String)dictionary.get("appid");
			Intent intent = new Intent(Intent.ACTION_VIEW);
			Uri location = Uri.parse( appid + "://");
			intent.setData(location);
			this.activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			// When no app handles that scheme, downloadurl, if present, is appended to a fixed
			// portal path and loaded in this WebView.
			if(dictionary.has("downloadurl")){
				String downloadurl = (String)dictionary.get("downloadurl");
				_webView.loadUrl(("http://portal.example/" + downloadurl));
			}
		}
	}

	private void showWebView(){
		this.getWindow().getDecorView().setVisibility(View.VISIBLE);
	}
	
	private void load() {
		_webView.loadUrl(serverURL);
	}
	
	@Override
	public void show(){
		// On first use super.show() runs onCreate, which hides the window before the load starts;
		// showWebView then reveals it.
		super.show();
		
		this.load();
		if(!this.isViewInvisible){
			this.showWebView();
		}
	}
}
