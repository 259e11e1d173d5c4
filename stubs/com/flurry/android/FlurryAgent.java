/*
 * Stand-in for the Flurry analytics SDK. The served com.flurry.android:analytics has no
 * onStartSession(Context, String), so the two calls the screens make land here and report
 * nothing anywhere.
 */
package com.flurry.android;

import android.content.Context;

public final class FlurryAgent {

	private FlurryAgent() {
	}

	public static void onStartSession(Context context, String apiKey) {
	}

	public static void onEndSession(Context context) {
	}
}
