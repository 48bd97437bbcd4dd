/*
 * Shows one geotagged image's position on a map. onCreate reads latitude and longitude strings and
 * an integer accuracy from the starting intent, centers the map on that point at zoom 15, and
 * installs a drawing overlay plus a my-location overlay. The inner overlay reads the fields p and
 * accuracy on every redraw: a translucent white circle sized from accuracy and a fixed-size blue
 * dot, both centered on the point.
 */
package com.calretra.bdbdroid.activity.geotagged_image;

import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.activity.base.BaseMapActivity;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;

import java.util.List;

public class ShowGeotagImageActivity extends BaseMapActivity {
	MapView mapView;
	MapController mc;
	GeoPoint p;
	int accuracy;
	private MyLocationOverlay myLocOverlay;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.geotagged_image_activity);
        setupLayout();
        mapView.setBuiltInZoomControls(true);
        mc = mapView.getController();
        Intent intentIn = getIntent();
        String lat = intentIn.getStringExtra("latitude");
        String lng = intentIn.getStringExtra("longitude");
        double latitude, longitude;
        // A missing accuracy defaults to 0, which draws the white circle with zero radius.
        accuracy = intentIn.getIntExtra("accuracy", 0);
        try {
        	// A missing extra gives null, and parseDouble then throws, so it ends in the same
        	// catch as a malformed number.
        	latitude = Double.parseDouble(lat);
        	longitude = Double.parseDouble(lng);
        } catch (Exception e) {
        	e.printStackTrace();
        	Toast.makeText(getApplicationContext(), getString(R.string.failed_to_show_image_on_map), Toast.LENGTH_LONG).show();
        	finish();
        	return;
        }
        // GeoPoint takes integer microdegrees; for example 59.3293 becomes 59329300, and the cast
        // drops any further digits.
        p = new GeoPoint((int)(latitude * 1E6), (int)(longitude * 1E6));
        mc.animateTo(p);
        mc.setZoom(15);
        MapOverlay mapOverlay = new MapOverlay();
      List<Overlay> listOfOverlays = mapView.getOverlays();
      // Clearing first leaves the map with just this marker overlay, followed by the location
      // overlay that initMyLocation adds on top.
      listOfOverlays.clear();
      listOfOverlays.add(mapOverlay);      
        initMyLocation();
        mapView.invalidate();
        
    }
	private void initMyLocation(){
		myLocOverlay = new MyLocationOverlay(this, mapView);
    	myLocOverlay.enableMyLocation();
		mapView.getOverlays().add(myLocOverlay);
	}

	  @Override
	  public void onPause() {
	    this.myLocOverlay.disableMyLocation();
	    super.onPause();
	  }

	  @Override
	  public void onResume() {
	    this.myLocOverlay.enableMyLocation();
	    super.onResume();
	  }
	public void setupLayout() {
		mapView = (MapView)findViewById(R.id.mapView);
	}	

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	class MapOverlay extends Overlay {
        @Override
        public boolean draw(Canvas canvas, MapView mapView, 
        boolean shadow, long when) {
            super.draw(canvas, mapView, shadow);                   
 
            //---translate the GeoPoint to screen pixels---
            Point screenPts = new Point();
            mapView.getProjection().toPixels(p, screenPts);
 
            //Circle from accuracy
            float proj = mapView.getProjection().metersToEquatorPixels(accuracy / 2);
            
            // From here on p names this paint and hides the GeoPoint field, which was already
            // projected above.
            Paint p = new Paint();
            p.setColor(Color.WHITE);
            p.setAlpha(100);
            canvas.drawCircle(screenPts.x, screenPts.y, proj, p);
            //Radius of threshold
    		final float scale = getApplicationContext().getResources().getDisplayMetrics().density;
    	    // Turns 7.5 density-independent pixels into whole pixels with rounding: at density
    	    // 2.0, 7.5 * 2 + 0.5 = 15.5, cast to 15.
    	    final int thresholdRadius = (int) (7.5F * scale + 0.5F);
            
    	    //Circle from threshold
            Paint thresholdPaint = new Paint();
            thresholdPaint.setColor(Color.BLUE);
            thresholdPaint.setAlpha(125);
            canvas.drawCircle(screenPts.x, screenPts.y, thresholdRadius, thresholdPaint);

            return true;
        }
    } 
}
