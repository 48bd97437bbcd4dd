/* Stand-in for the BugSense crash reporter: reports nothing. */
package com.bugsense.trace;

import android.content.Context;

public class BugSenseHandler {

	public static void setup(Context context, String apiKey) {
	}
}
