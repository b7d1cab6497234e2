/*
 * Plain stand-in for the hub's sign-in SDK (not served by any registry): a dialog is only logged
 * and answered with its name.
 */
package com.daldavel.peppermint;

import android.util.Log;

import org.json.JSONException;
import org.json.JSONObject;

public class Peppermint {

	public void showDialog(String name, PeppermintCallback callback) {
		Log.i("Peppermint", "showDialog " + name);
		try {
			callback.run(new JSONObject().put("dialog", name));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
}
