package com.lanmetra.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.google.android.maps.GeoPoint;
import com.lanmetra.thechurchapp.TheChurchApp;

import java.util.Locale;

/**
 * Utility class for finding proximity of two locations.
 */
public class LocationUtil implements LocationListener
{
	
	/**
	 * If no fix arrives within 30 seconds, updates are removed.
	 */
	private static final int LOCATION_TIMEOUT_MILLIS = 30000;
	private static final int EARTHS_RADIUS_KM = 6371;
	private static final String TAG = "LocationUtil";
	private static final double MILES_IN_KILOMETERS = 0.621371192;
	/**
	 * Created on the first call to getInstance and kept for the life of the process.
	 */
	private static LocationUtil instance = null;	
	private LocationManager locationManager;
	private String currentLocationManagerType = LocationManager.NETWORK_PROVIDER;
	private GeoPoint currentLocation = null;
	private Runnable locationTimeoutRunnable;
	/**
	 * Handler() binds to the Looper of the thread that constructs the instance, so the timeout
	 * runs there and that thread needs a Looper.
	 */
	private Handler locationTimeoutHandler = new Handler();
	
	private LocationUtil()
	{
		locationManager = (LocationManager) TheChurchApp.getContext().getSystemService(Context.LOCATION_SERVICE);		
	}
	
	/**
	 * Gets the locations util
	 * @return
	 */
	public static LocationUtil getInstance() {
		if(instance == null) {
			instance = new LocationUtil();
		} 
		return instance;
	}
	
	/*
	 * Calculates miles between two locations using the haversine formula.
	 * 
	 * startingLatitude is latitude of starting point in degrees
	 * startingLongitude is longitude of starting point in degrees
	 * endingLatitude is latitude of ending point in degrees
	 * endingLongitude is longitude of ending point in degrees
	 * returns distance in miles, rounded to two decimal places
	 */
	public static double getMilesBetween(double startingLatitude, double startingLongitude, double endingLatitude, double endingLongitude){
		
		// Worked example: 0,0 to 1,0 gives c = 0.017453, 6371 km * c = 111.19 km, and 111.19 *
		// 0.621371 = 69.09 miles. Identical points give 0.0.
		double startingRadiansLatitude = toRadians(startingLatitude);
		double startingRadiansLongitude = toRadians(startingLongitude);		
		double endingRadiansLatitude = toRadians(endingLatitude);
		double endingRadiansLongitude = toRadians(endingLongitude);
		double differenceLatitude = endingRadiansLatitude - startingRadiansLatitude;
		double differenceLongitude = endingRadiansLongitude - startingRadiansLongitude;
		double a = Math.sin(differenceLatitude/2) * Math.sin(differenceLatitude/2) 
				+ Math.cos(startingRadiansLatitude) * Math.cos(endingRadiansLatitude)
				* Math.sin(differenceLongitude/2) * Math.sin(differenceLongitude/2);
		double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1-a));
		
		double distanceInMiles = EARTHS_RADIUS_KM * c * MILES_IN_KILOMETERS;
		// Locale.US keeps '.' as the decimal separator, which Double.valueOf needs. A ',' locale
		// would throw NumberFormatException.
		String distanceInMilesWithPrecision = String.format(Locale.US, "%.2f", distanceInMiles);
		return Double.valueOf(distanceInMilesWithPrecision);				
	}
	
	
	/**
	 * Asynchronously sets the geo point of the current location and does not return anything.
	 */
	public void setCurrentLocationAsync(){
		// Uses a cached network fix, then a cached GPS fix. Only when neither exists does it
		// request updates, and getCurrentLocation stays null until one arrives.
		Location lastKnownLocation = getLastKnownLocation();
		if(lastKnownLocation == null) {
			getCurrentLocationUsingProvider();
		} else {
			Log.d(TAG, "We have a last known location so we're going to roll with that.");
			setGeoPointUsingLocation(lastKnownLocation);
		}
	}

	/**
	 * This event is fired whenever we successfully determine the current location.
	 */
	@Override
	public void onLocationChanged(Location newLocation) {
		// The first fix stops updates, so each request yields a single location.
		turnOffLocationUpdates();
		Log.d(TAG, "We have a location!!!");
		setGeoPointUsingLocation(newLocation);
	}

	/**
	 * This event is fired whenever a provider is disabled.
	 */
	@Override
	public void onProviderDisabled(String provider) {
		// Falls back from network to GPS once per request. When GPS is disabled too, updates stop
		// and no location is set.
		if(currentLocationManagerType.equals(LocationManager.NETWORK_PROVIDER)) {
			Log.d(TAG, "Network provider is not enabled, attempting GPS.");
			currentLocationManagerType = LocationManager.GPS_PROVIDER;
			locationManager.requestLocationUpdates(currentLocationManagerType, 0, 0, this);
		} else {
			Log.d(TAG, "Neither network nor GPS providers are enabled.");
			turnOffLocationUpdates();
		}
		
	}

	/**
	 * This event is fired whenever a provider is enabled
	 */
	@Override
	public void onProviderEnabled(String provider) {
		
	}

	/**
	 * This event is fired whenever there is a status change.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	
	}
	
	/**
	 * Returns the GeoPoint of the current location.
	 * @return
	 */
	public GeoPoint getCurrentLocation(){
		// Null until a last known location or a new fix has been stored.
		return currentLocation;
	}
	
	/*
	 * Converts a degree angle to radians
	 */
	private static double toRadians(double deg){
		return deg * Math.PI/180;
	
	}
	
	/**
	 * Determines if there is a provider out there that has the last known location. If so, it returns it
	 *
	 * @return
	 */
	private Location getLastKnownLocation(){		
		Location location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
		if(location == null){
			location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER); 
		}
		return location; 
	}
	
	/**
	 * Sets the current location object that the app is using.
	 * @param location
	 */
	private void setGeoPointUsingLocation(Location location){		
		// GeoPoint takes integer microdegrees: 47.6062 becomes 47606200. The cast truncates toward
		// zero.
		int lat = (int) (location.getLatitude() * 1E6);
		int lng = (int) (location.getLongitude()* 1E6);
		currentLocation = new GeoPoint(lat, lng);
	}
	
	/**
	 * Attempts to figure out the users current location using a provider. This process is async.
	 */
	private void getCurrentLocationUsingProvider(){
		locationTimeoutRunnable = getLocationTimeoutRunnable();
		currentLocationManagerType = LocationManager.NETWORK_PROVIDER;
		locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, this);
		this.locationTimeoutHandler.postDelayed(locationTimeoutRunnable, LOCATION_TIMEOUT_MILLIS);
	}

	/**
	 * Returns the runnable that is fired when the attempt to get the location takes too long.
	 * @return
	 */
	private Runnable getLocationTimeoutRunnable() {
		return new Runnable()
		{					
			@Override
			public void run() {
				Log.d(TAG, "Attempting to get the current location took to long");
				turnOffLocationUpdates();
			}
		};
	}
	
	/**
	 * Turns off any async process that is attempting to get the current location
	 */
	private void turnOffLocationUpdates(){
		locationManager.removeUpdates(this);
	}
}
