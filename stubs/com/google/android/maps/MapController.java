/* Stand-in for the Google Maps v1 add-on's MapController: sets the MapView's centre and zoom. */
package com.google.android.maps;

public class MapController {
	private final MapView map;

	MapController(MapView map) {
		this.map = map;
	}

	public void animateTo(GeoPoint point) {
		map.center = point;
		map.invalidate();
	}

	public void setZoom(int zoomLevel) {
		map.zoom = zoomLevel;
		map.invalidate();
	}
}
