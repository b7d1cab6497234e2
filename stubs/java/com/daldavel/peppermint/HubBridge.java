/*
 * Plain stand-in for the hub's sign-in SDK (not served by any registry).
 */
package com.daldavel.peppermint;

public class HubBridge {

	private static final Peppermint peppermint = new Peppermint();

	public static Peppermint getPeppermint() {
		return peppermint;
	}
}
