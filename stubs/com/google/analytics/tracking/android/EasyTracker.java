/* Stand-in for Google Analytics' EasyTracker: sends nothing. */
package com.google.analytics.tracking.android;

import android.content.Context;

import java.util.Map;

public class EasyTracker {

	/**
	 * A new object on each call, not the library's single instance.
	 */
	public static EasyTracker getInstance(Context context) {
		return new EasyTracker();
	}

	public void set(String key, String value) {
	}

	public void send(Map<String, String> params) {
	}
}
