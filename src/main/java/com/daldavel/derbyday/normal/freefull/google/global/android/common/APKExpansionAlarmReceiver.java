/*
 * Restarts the expansion-file download on a scheduled broadcast by asking the downloader library
 * to start APKExpansionDownloaderService when a download is still needed.
 */
package com.daldavel.derbyday.normal.freefull.google.global.android.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;

public class APKExpansionAlarmReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent) 
	{
		try{
			DownloaderClientMarshaller.startDownloadServiceIfRequired(context, intent, APKExpansionDownloaderService.class);
		} catch (PackageManager.NameNotFoundException e) {
			// A missing package name is only printed, and the broadcast ends without starting
			// anything.
			e.printStackTrace();
		}
	}
}
