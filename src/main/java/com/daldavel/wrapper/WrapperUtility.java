/*
 * Encodes a string's bytes, taken in the platform charset, as single-line Base64.
 */
package com.daldavel.wrapper;

import android.util.Base64;

public class WrapperUtility {

	public static String encodeBase64(String str) {
		return Base64.encodeToString(str.getBytes(), Base64.NO_WRAP);
	}
}
