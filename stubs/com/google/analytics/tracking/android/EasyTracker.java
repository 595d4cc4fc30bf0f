package com.google.analytics.tracking.android;

import android.app.Activity;

/**
 * Stand-in for Google Analytics' EasyTracker (not served by any registry here): it tracks nothing,
 * and only lets the activities' onStart and onStop run.
 */
public class EasyTracker {
	private static final EasyTracker instance = new EasyTracker();

	public static EasyTracker getInstance() {
		return instance;
	}

	public void activityStart(Activity activity) {
	}

	public void activityStop(Activity activity) {
	}
}
