/*
 * Keeps a static reference to itself from onCreate, so static getters can reach the preferences,
 * analytics and image loader; they need onCreate to have run. registerResume and registerPause
 * track the activity in front, which applicationMightClose checks.
 */
package com.lanmetra.thechurchapp;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.lanmetra.util.ImageLoader;

/**
 * The application object: it holds what the whole app shares, the preferences, the analytics and
 * one image loader.
 */
public class TheChurchApp extends Application {
	private static final String PREFERENCES = "TheChurchApp";

	private static TheChurchApp instance;
	private static Activity resumedActivity;

	private Analytics analytics;
	private ImageLoader imageLoader;

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		imageLoader = new ImageLoader();
		analytics = new Analytics(getSharedPreferences());
		// Runs once per process start, so the stored count grows by one with each start.
		analytics.logLaunch();
	}

	public static Context getContext() {
		return instance;
	}

	public static SharedPreferences getSharedPreferences() {
		// Every caller gets the same private preferences file, so Bible and Analytics share it.
		return instance.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
	}

	public static Analytics getSharedAnalytics() {
		return instance.getAnalytics();
	}

	public Analytics getAnalytics() {
		return analytics;
	}

	public ImageLoader getImageLoader() {
		return imageLoader;
	}

	public static void registerResume(Activity activity) {
		// Only the latest resumed activity is kept.
		resumedActivity = activity;
	}

	public static void registerPause() {
		resumedActivity = null;
	}

	/**
	 * Called when an activity finishes. With none in front the app may be closing, so pending
	 * image downloads are dropped.
	 */
	public static void applicationMightClose() {
		if (resumedActivity == null) {
			instance.imageLoader.clearQueue();
		}
	}
}
