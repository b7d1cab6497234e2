/*
 * Answers from the default Locale and Build.MODEL through static methods. The single eager
 * instance that getInstance returns holds no state of its own.
 */
package com.daldavel.wrapper;

import android.os.Build;

import java.util.Locale;

/**
 * Device facts for the engine and the network headers.
 */
public class WrapperJinterface {

	private static WrapperJinterface wrapperJinterface = new WrapperJinterface();

	public static WrapperJinterface getInstance() {
		return wrapperJinterface;
	}

	public static String GetLanguage() {
		return Locale.getDefault().getLanguage();
	}

	public static String GetCountry() {
		return Locale.getDefault().getCountry();
	}

	public static String GetModel() {
		return Build.MODEL;
	}
}
