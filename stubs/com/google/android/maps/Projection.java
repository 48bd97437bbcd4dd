/* Stand-in for the Google Maps v1 add-on's Projection: a linear mapping around the map centre, 256 << zoom pixels round the world. */
package com.google.android.maps;

import android.graphics.Point;

public class Projection {
	private final MapView map;

	Projection(MapView map) {
		this.map = map;
	}

	/** Pixels per microdegree. */
	private double scale() {
		return (256 << map.zoom) / 360e6;
	}

	public Point toPixels(GeoPoint in, Point out) {
		out.set(map.getWidth() / 2 + (int) Math.round((in.lon - map.center.lon) * scale()),
				map.getHeight() / 2 - (int) Math.round((in.lat - map.center.lat) * scale()));
		return out;
	}

	GeoPoint fromPixels(int x, int y) {
		return new GeoPoint(map.center.lat - (int) Math.round((y - map.getHeight() / 2) / scale()),
				map.center.lon + (int) Math.round((x - map.getWidth() / 2) / scale()));
	}

	public float metersToEquatorPixels(float meters) {
		return (float) (meters * (256 << map.zoom) / 40075016.686);
	}
}
