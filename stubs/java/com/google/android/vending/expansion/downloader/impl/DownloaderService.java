/*
 * Plain stand-in for Google Play's expansion downloader service (not served by any registry).
 * Its licence check stands in for Play's licence server and always refuses, so it downloads
 * nothing and stops.
 */
package com.google.android.vending.expansion.downloader.impl;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.util.Log;

public abstract class DownloaderService extends Service {

	private static final String TAG = "DownloaderService";

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!checkLicence(getPublicKey(), getSALT()))
			Log.w(TAG, "licence refused: no expansion download");
		stopSelf(startId);
		return START_NOT_STICKY;
	}

	/** The licence server's stand-in: it refuses every key. */
	private boolean checkLicence(String publicKey, byte[] salt) {
		return false;
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Gives null here; the library's service returns its messenger's binder.
		return null;
	}
}
