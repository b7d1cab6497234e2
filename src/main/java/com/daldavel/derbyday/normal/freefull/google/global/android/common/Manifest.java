/*
 * Holds the package-qualified name of the C2D_MESSAGE permission as a string constant that code
 * can reference.
 */
package com.daldavel.derbyday.normal.freefull.google.global.android.common;

public final class Manifest 
{
	public static final class permission 
	{
	    public static final String C2D_MESSAGE = "com.daldavel.derbyday.normal.freefull.google.global.android.common.permission.C2D_MESSAGE";
	}
}
