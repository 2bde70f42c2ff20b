/*
 * Base of the app's Robolectric tests. The app service is started once per test class, and before
 * each test the app's static singletons are cleared so every test begins like a new process.
 * Subclasses get open to start a screen the way a handler would and waitUntil to pump the main
 * looper while background downloads finish.
 */
package com.lanmetra.thechurchapp;

import static org.junit.Assert.fail;

import android.app.Activity;
import android.content.Intent;

import androidhost.HttpClientTestRunner;
import appservice.AppServiceStub;

import java.util.function.BooleanSupplier;

import com.lanmetra.thechurchapp.api.Lanmetra;
import com.lanmetra.util.ApplicationInstance;

import java.util.HashMap;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

/**
 * Runs the app against the app service stand-in.
 */
@RunWith(HttpClientTestRunner.class)
public abstract class ServedTest {
	/**
	 * The base for every test feed link; its last segment matches the app key that StartTest
	 * expects the app to fall back to.
	 */
	static final String FEEDS = "http://feeds.appservice.example/YOUR_APP_KEY/";

	@BeforeClass
	public static void startAppService() throws Exception {
		AppServiceStub.startOnce();
	}

	/**
	 * Each test is a fresh start of the app, so the singletons of an earlier one are dropped.
	 */
	@Before
	public void freshProcess() {
		// The reset goes by field name through reflection, so renaming one of these fields breaks
		// it at run time, not at compile time.
		ReflectionHelpers.setStaticField(Lanmetra.class, "instance", null);
		ReflectionHelpers.setStaticField(ApplicationInstance.class, "currentInstance", null);
		ReflectionHelpers.setStaticField(ApplicationInstance.class, "instances", new HashMap<String, ApplicationInstance>());
	}

	/**
	 * Runs the main looper until the app's downloads have answered.
	 */
	static void waitUntil(BooleanSupplier condition) {
		// Each pass runs what background threads posted to the main looper, then sleeps 20 ms to
		// give them time. The 30-second bound is wall-clock time, and an interrupt is turned into
		// a test failure.
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean()) {
			if (System.currentTimeMillis() > end) fail("timed out");
			ShadowLooper.idleMainLooper();
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}

	/**
	 * Starts the screen that the handler opens, as NavigationHandler.loadHandler would.
	 */
	static <T extends Activity> T open(Class<T> screen, String handler, String link) throws HandlerException {
		// setup drives the activity through create, start and resume, so the screen has begun its
		// load when it is returned.
		Intent intent = new NavigationHandler(handler, link).getIntent(RuntimeEnvironment.getApplication(), handler);
		return Robolectric.buildActivity(screen, intent).setup().get();
	}
}
