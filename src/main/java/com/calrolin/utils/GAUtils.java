/*
 * Stand-in for the Google Analytics service, which is not available here:
 * sendScreen only writes the screen name to the log.
 */
package com.calrolin.utils;

import android.content.Context;
import android.util.Log;

public class GAUtils {

	public static void sendScreen(Context context, String screenName) {
		Log.i("GAUtils", "screen " + screenName);
	}
}
