/*
 * Stand-in for the analytics SDK's tracker, which no registry serves and whose service
 * can't be reached from here. It sends nothing: it only logs each call.
 */
package com.google.android.apps.analytics;

import android.content.Context;
import android.util.Log;

public class GoogleAnalyticsTracker {

	private static final String TAG = "GoogleAnalyticsTracker";

	private static final GoogleAnalyticsTracker INSTANCE = new GoogleAnalyticsTracker();

	public static GoogleAnalyticsTracker getInstance() {
		return INSTANCE;
	}

	public void startNewSession(String accountId, int dispatchPeriod, Context context) {
		Log.i(TAG, "startNewSession " + accountId + " every " + dispatchPeriod + "s");
	}

	public void trackPageView(String pageUrl) {
		// Only logs here; the real tracker stores the page view for dispatch.
		Log.i(TAG, "trackPageView " + pageUrl);
	}

	public void stopSession() {
		Log.i(TAG, "stopSession");
	}
}
