/* Stand-in for the Google Maps v1 add-on's GeoPoint: a position in microdegrees. */
package com.google.android.maps;

public class GeoPoint {
	final int lat, lon;

	public GeoPoint(int latitudeE6, int longitudeE6) {
		lat = latitudeE6;
		lon = longitudeE6;
	}
}
