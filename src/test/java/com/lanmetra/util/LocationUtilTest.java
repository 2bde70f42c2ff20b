/*
 * Checks that LocationUtil, with the network provider disabled, registers for GPS again on a
 * second request after the first request timed out without a fix.
 */
package com.lanmetra.util;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import androidhost.HttpClientTestRunner;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

@RunWith(HttpClientTestRunner.class)
public class LocationUtilTest {

	@Test
	public void aSecondRequestWithTheNetworkProviderOffFallsBackToGpsAgain() {
		// Clearing the static instance field gives this test a fresh singleton, so it does not get
		// one left by another test in the same sandbox.
		ReflectionHelpers.setStaticField(LocationUtil.class, "instance", null);
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		LocationUtil locations = LocationUtil.getInstance();
		locations.setCurrentLocationAsync();
		// The first request falls back to GPS and gets no fix before its timeout.
		ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);

		locations.setCurrentLocationAsync();
		// Running the queued main-looper work lets the second request register its listener before
		// the location is simulated.
		ShadowLooper.idleMainLooper();
		shadowOf(manager).simulateLocation(new Location(LocationManager.GPS_PROVIDER));
		ShadowLooper.idleMainLooper();
		// The location is expected to arrive only if the second request listened on GPS.
		assertNotNull(locations.getCurrentLocation());
	}
}
