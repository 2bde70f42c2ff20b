/*
 * Keeps a launch counter in the given preferences and writes navigation events to the log;
 * TheChurchApp creates one instance and bumps the counter at every start.
 */
package com.lanmetra.thechurchapp;

import android.content.SharedPreferences;
import android.util.Log;

/**
 * Counts app launches in the preferences and logs what the user opens.
 */
public class Analytics {
	private static final String TAG = "Analytics";
	private static final String LAUNCHES_KEY = "app_launches";

	private final SharedPreferences preferences;

	public Analytics(SharedPreferences preferences) {
		this.preferences = preferences;
	}

	public void logLaunch() {
		// The first launch stores 1, since getAppLaunches returns 0 while the key is absent.
		preferences.edit().putInt(LAUNCHES_KEY, getAppLaunches() + 1).commit();
	}

	public int getAppLaunches() {
		return preferences.getInt(LAUNCHES_KEY, 0);
	}

	public void logEvent(NavigationHandler handler, String event) {
		Log.i(TAG, event + ": " + handler + " " + handler.getFeedSource());
	}
}
