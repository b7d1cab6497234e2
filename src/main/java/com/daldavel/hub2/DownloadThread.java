/*
 * Fetches one user's avatar on its own thread, scales it to 100 by 100 pixels and saves it as a
 * PNG named after the user ID in Hub2AvatarManager's avatar directory. The ID stays registered
 * with Hub2AvatarManager while the download runs, and native code is told to draw the avatar after
 * a successful save. Failures are logged and never leave run.
 */
package com.daldavel.hub2;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.daldavel.wrapper.WrapperUserDefined;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;

import javax.net.ssl.HttpsURLConnection;

public class DownloadThread extends Thread {

	private String userID;
	private String strURL;

	public DownloadThread(String user, String url) {
		userID = user;
		strURL = url;
	}

	public void run() {
		HttpURLConnection urlConnection = null;
		try {
			URL url = new URL(strURL);
			URLConnection connection = url.openConnection();
			
			if(connection instanceof HttpURLConnection ) 
			{
				urlConnection = (HttpURLConnection) connection;
			}
			else
			{
				urlConnection = (HttpsURLConnection) connection;
			}
			// 10000 ms caps connecting and each read.
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(10000);
			int responseCode = urlConnection.getResponseCode();
			
			// Only HTTP 200 saves anything; any other code skips to the finally block, which
			// disconnects.
			switch (responseCode) {
			case HttpURLConnection.HTTP_OK:
				urlConnection.getContentLength();
				File avatar_path = new File(Hub2AvatarManager.getAvatarPath());
				File avatarFile = null;
				// mkdir creates only the last directory level; an existing directory may still
				// hold an earlier file for this user, which is removed first.
				if(!avatar_path.exists())
				{
					avatar_path.mkdir();
					avatarFile = new File(avatar_path, userID + ".png");
				}
				else
				{
					avatarFile = new File(avatar_path, userID + ".png");
					if(avatarFile.exists())
						avatarFile.delete();
				}
				
				Log.d("NETWORK", "avatarFile: "+avatarFile.getName());
				
				// The user ID is listed while the download runs.
				Hub2AvatarManager.addUserID(userID);
				
				BufferedInputStream in = new BufferedInputStream(urlConnection.getInputStream());
				// The output file is created before decoding; an undecodable body removes it and
				// the listed ID again, and throws IOException.
				FileOutputStream fout = new FileOutputStream(avatarFile);
				Bitmap imgOrgBitmap = BitmapFactory.decodeStream(in);
				if (imgOrgBitmap != null) {
					// Aspect ratio is not kept: a 640 by 480 image also becomes 100 by 100, with
					// bilinear filtering.
					Bitmap imgScaleBitmap = Bitmap.createScaledBitmap(imgOrgBitmap, 100, 100, true);
					// PNG is lossless, so the quality value of 100 has no effect; a failed
					// compress skips the flush, but the stream is still closed below.
					if (imgScaleBitmap.compress(Bitmap.CompressFormat.PNG, 100, fout))
					{
						fout.flush();
					}
				}	else {
					in.close();
					fout.close();
					avatarFile.delete();
					Hub2AvatarManager.deleteUserID(userID);
					throw new IOException("file is Empty.");
				}
				
				in.close();
				fout.close();
				urlConnection.disconnect();
				
				// The ID is cleared only after both streams are closed, and then native code is
				// notified with the same ID.
				Hub2AvatarManager.deleteUserID(userID);
				WrapperUserDefined.nativeThreadCallAvatarDrawFlag(userID);
				
				break;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
			Log.e("NETWORK", "MalformedURL");
		} catch (IOException e) {
			e.printStackTrace();
			Log.e("NETWORK", "IOException : URL Connection");
			Log.e("ERROR", "111 MESSAGE : "+ e.getMessage());
		} catch (Exception e) {
			Log.e("ERROR", "222 MESSAGE : "+ e.getMessage());
		} finally {
			if (urlConnection != null)
				urlConnection.disconnect();
		}
	}
}
