/*
 * Stand-in for the Facebook sign-in SDK, which is not available here.
 * With no sign-in service there is never an active session:
 * getActiveSession() answers null.
 */
package com.facebook;

public class Session {

	public static Session getActiveSession() {
		return null;
	}

	public void closeAndClearTokenInformation() {
	}
}
