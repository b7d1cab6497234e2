/*
 * Callback that PostWebView invokes when its web dialog is cancelled.
 */
package com.daldavel.customdialog;

public interface IPostWebView {
	
	public void onWebViewFinish();
}
