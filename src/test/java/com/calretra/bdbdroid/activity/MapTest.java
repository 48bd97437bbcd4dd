/*
 * Tests the two map screens: the nearby-images map, fed a simulated GPS fix, and the single-image
 * map opened from the viewer's menu. Both tests sign in as alice. SUNSET is image 100's location,
 * and pixels projects it onto the map so the test can tap its marker or check that it sits at the
 * centre.
 */
package com.calretra.bdbdroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.ServerTestBase;
import com.calretra.bdbdroid.activity.geotagged_image.ShowGeotagImageActivity;
import com.calretra.bdbdroid.activity.geotagged_images.GeotaggedImagesActivity;
import com.calretra.bdbdroid.activity.imageviewer.ImageViewerActivity;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class MapTest extends ServerTestBase {
	/** Where image 100 was taken. */
	static final GeoPoint SUNSET = new GeoPoint(59329300, 18068600);

	@Before
	public void signInAsAlice() {
		signIn("alice", "secret", 1);
	}

	static Point pixels(MapView map, GeoPoint p) {
		return map.getProjection().toPixels(p, new Point());
	}

	@Test
	public void nearbyImagesAreMarkedAndATapOpensTheViewer() throws Exception {
		// after a pause the updates resume from the provider onCreate chose
		GeotaggedImagesActivity activity = Robolectric.buildActivity(GeotaggedImagesActivity.class).setup().pause().resume().get();
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(59.33);
		here.setLongitude(18.07);
		// The fix carries the current time, so it is fresh when delivered.
		here.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		final MapView map = (MapView) activity.findViewById(R.id.mapView);
		// the overlays change on the UI thread alone, so the location overlay stays on top throughout
		waitFor(() -> {
			// The assertion runs on every poll, so the location overlay must be last at every
			// step, not only at the end.
			assertTrue(map.getOverlays().get(map.getOverlays().size() - 1) instanceof MyLocationOverlay);
			// Two overlays, markers then location, means the nearby images have arrived.
			return map.getOverlays().size() == 2;
		});
		Overlay markers = map.getOverlays().get(0);
		// Three nearby images are expected around the fix.
		assertEquals(3, ((ItemizedOverlay<?>) markers).size());

		Point p = pixels(map, SUNSET);
		// The tap lands 5 px right of and below the projected point and is expected to hit image
		// 100's marker.
		map.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, p.x + 5, p.y + 5, 0));
		Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(ImageViewerActivity.class.getName(), viewer.getComponent().getClassName());
		assertEquals(new ArrayList<Long>(Arrays.asList(100L)), viewer.getSerializableExtra("images"));
		// The viewer opens with alice's id, 1, as owner.
		assertEquals(1, viewer.getLongExtra("id", -1));
	}

	@Test
	public void seeOnMapCentresTheImage() throws Exception {
		ImageViewerActivity viewer = ImageViewerTest.open(1, 0, 100L);
		// Menu item 2 is the see-on-map action.
		shadowOf(viewer).clickMenuItem(2);
		Intent intent = shadowOf(viewer).getNextStartedActivity();
		assertEquals(ShowGeotagImageActivity.class.getName(), intent.getComponent().getClassName());
		ShowGeotagImageActivity activity = Robolectric.buildActivity(ShowGeotagImageActivity.class, intent).setup().get();
		MapView map = (MapView) activity.findViewById(R.id.mapView);
		// A centred image projects to exactly half the map's width and height.
		assertEquals(new Point(map.getWidth() / 2, map.getHeight() / 2), pixels(map, SUNSET));
		assertEquals(2, map.getOverlays().size());
		// The image marker overlay comes first, and the location overlay, at index 1, is drawn on
		// top.
		assertTrue(map.getOverlays().get(1) instanceof MyLocationOverlay);
	}
}
