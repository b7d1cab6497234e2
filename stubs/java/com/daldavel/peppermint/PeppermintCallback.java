/*
 * Plain stand-in for the hub's sign-in SDK (not served by any registry).
 */
package com.daldavel.peppermint;

import org.json.JSONObject;

public interface PeppermintCallback {

	void run(JSONObject jsonString);
}
