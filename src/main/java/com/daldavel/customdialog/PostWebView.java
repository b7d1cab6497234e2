/*
 * Opens a URL with an HTTP POST body in a title-less dialog holding a WebView, all built on the
 * activity's UI thread. launchView creates the WebView, which starts loading at once, then wraps
 * it in the dialog without showing it. WebViewCallBack shows a progress dialog on the first
 * resource load and swaps it for the web dialog when the page finishes. Cancelling the dialog, by
 * back with no history left or by a touch outside, notifies the IPostWebView listener.
 */
package com.daldavel.customdialog;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import org.apache.http.util.EncodingUtils;

public class PostWebView {
	
	private Activity activity = null;
	/**
	 * Assigned on the UI thread in launchView and shown later by WebViewCallBack.onPageFinished.
	 */
	private Dialog webViewDialog = null;	// dialog
	private IPostWebView IpostWebView = null;
	
	public PostWebView(Activity _activity, IPostWebView _IpostWebView){
		this.activity = _activity;
		this.IpostWebView = _IpostWebView;
	}
	
	/**
	 * 
	 * launch a webview page
	 * @param url
	 */
	public void launchView(final String url, final String postData){
		
		// Loading starts inside createWebView, but the WebView callbacks also run on the UI
		// thread, so onPageFinished sees webViewDialog only after this runnable has stored it.
		activity.runOnUiThread(new Runnable(){
			public void run(){
				
				webViewDialog = onCreateWebViewDialog(createWebView(url,postData));
				
			}
		});
		
	}
	
	/**
	 * 
	 * create a webview dialog.
	 * @param customizeView
	 */
	private Dialog onCreateWebViewDialog(final View customizeView) {
		Dialog dialog = new Dialog(activity);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The system back handling cannot cancel it, so the key listener below chooses between
		// history navigation and cancel; a touch outside still cancels.
		dialog.setCancelable(false);
		dialog.setCanceledOnTouchOutside(true);
		
		// Fires for both the back-key cancel and the outside touch, but not for dismiss().
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				if(IpostWebView != null)
					IpostWebView.onWebViewFinish();
			}
			
		});

		// Fixed 1024 by 1024 pixel size, independent of screen density.
		ViewGroup.LayoutParams params = new FrameLayout.LayoutParams(1024,1024);
		if(customizeView != null)
			dialog.setContentView(customizeView, params);
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener(){
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		    	
		    	// Only the back key-down is consumed; other keys and the key-up return false and
		    	// pass through.
		    	if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
		    		
		    		System.out.println("jules] oncancel");
		    		if(customizeView == null)
		    			dialog.dismiss();
		    		
		    		WebView webView = (WebView)customizeView;
		    		if(webView.canGoBack()){
		    			webView.goBack();
		    			
		    			System.out.println("jules] oncancel - goback");
		    		}else{
		    			dialog.cancel();
		    			
		    			System.out.println("jules] oncancel - dismiss");
		    		}
		    		
		            return true;
		        }
		        return false;
			}
	    	
	    });

		return dialog;
	}
	
	/**
	 * 
	 * create a webview
	 * @param strURL
	 */
	private View createWebView(final String strURL, final String postData) {
		// Null or empty postData becomes an empty body, so getBytes always gets a string.
		String _postData = (TextUtils.isEmpty(postData)) ? "" : postData;
		
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			
		int screenDensity = dm.densityDpi;
	    
		WebView webview = new WebView(activity);
	    // Densities other than high, medium and low keep the WebView's default zoom.
	    if (screenDensity == DisplayMetrics.DENSITY_HIGH) {
			webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
	    } else if (screenDensity == DisplayMetrics.DENSITY_MEDIUM) {
			webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.MEDIUM);
	    } else if (screenDensity == DisplayMetrics.DENSITY_LOW) {
			webview.getSettings().setDefaultZoom(WebSettings.ZoomDensity.CLOSE);
	    }
	    
		webview.getSettings().setBuiltInZoomControls(true);
		webview.getSettings().setUseWideViewPort(true);
		webview.getSettings().setLoadWithOverviewMode(true);
		// Scale 1 is the smallest, so with overview mode the page opens zoomed out as far as
		// allowed.
		webview.setInitialScale(1);
		webview.setPadding(0, 0, 0, 0);
		ViewGroup.LayoutParams params = new
				FrameLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,ViewGroup.LayoutParams.FILL_PARENT);
		webview.setLayoutParams(params);
			
		webview.setWebViewClient(new WebViewCallBack());

		webview.getSettings().setJavaScriptEnabled(true);
		webview.clearHistory();
		webview.setFocusable(true);
		webview.setFocusableInTouchMode(true);
		webview.requestFocus();
		
		//post the data to the URL
		webview.postUrl(strURL, EncodingUtils.getBytes(_postData, "UTF-8"));
		
		return webview;
	}
	
	/**
	 * 
	 * shows a progress dialog while loading, then the webview dialog
	 *
	 */
	class WebViewCallBack extends WebViewClient {
		
		/**
		 * Created on the first onLoadResource and never recreated, so it appears only for the
		 * first load.
		 */
		ProgressDialog webProgressDialog = null;
		@Override
		public void onLoadResource(WebView view, String url) {
			
			if(webProgressDialog == null){
				ProgressDialog dialog = new ProgressDialog(activity);
				webProgressDialog = dialog;
				dialog.setMessage("Loading...");
				dialog.setCancelable(false);
				dialog.show();
			}
			super.onLoadResource(view, url);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			
			// The web dialog is shown only while that progress dialog is still up, at the first
			// finished page. If no resource loaded before then, the web dialog is never shown.
			if(webProgressDialog != null){
				if(webProgressDialog.isShowing()){
					webViewDialog.show();
					webProgressDialog.dismiss();
				}
			}
		}
	}

}
