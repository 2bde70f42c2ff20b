// Stand-in for the Google Maps add-on's GeoPoint, which no package registry serves: only the
// constructor that LocationUtil calls.
package com.google.android.maps;

/**
 * A point on the earth in microdegrees (degrees times one million).
 */
public class GeoPoint {
	private final int latitudeE6;
	private final int longitudeE6;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		this.latitudeE6 = latitudeE6;
		this.longitudeE6 = longitudeE6;
	}
}
