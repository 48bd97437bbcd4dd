/*
 * Map overlay of image markers: each OverlayItem carries an image id in its title and an uploader
 * id in its snippet, and tapping an item opens the image viewer for that single image.
 */
package com.calretra.bdbdroid.activity.geotagged_images;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;

import com.calretra.bdbdroid.activity.imageviewer.ImageViewerActivity;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.MapView;
import com.google.android.maps.OverlayItem;

import java.util.ArrayList;

public class GeotagItemizedOverlay extends ItemizedOverlay {
	private ArrayList<OverlayItem> mOverlays = new ArrayList<OverlayItem>();
	private Activity activity;
	
    public GeotagItemizedOverlay(Activity a, Drawable defaultMarker) {
      // boundCenterBottom places the marker's bottom-center edge on the item's point.
      super(boundCenterBottom(defaultMarker));
      this.activity = a;
    }
    
    @Override
    public void draw(Canvas pCanvas, MapView pMapView, boolean pShadow) {
    	//always draw without the marker shadow
    	super.draw(pCanvas, pMapView, false);
    }
    public void addOverlay(OverlayItem overlay) {
        mOverlays.add(overlay);   	  
        // The base class only sees items after populate reads them through size and createItem, so
        // it runs after every add.
        this.populate();
    }   
    @Override
    protected OverlayItem createItem(int i) {
    	return mOverlays.get(i);
    }
   
    @Override   
    protected boolean onTap(int index) {
	    OverlayItem oi = createItem(index);
	    String imageId = oi.getTitle();
	    String userId = oi.getSnippet();
	    Intent intentOut = new Intent(activity.getApplicationContext(), ImageViewerActivity.class);
	    ArrayList<Long> images = new ArrayList<Long>();
	    // Both ids must parse as longs; a non-numeric title or snippet throws
	    // NumberFormatException here.
	    images.add(Long.parseLong(imageId));
	    intentOut.putExtra("images", images);
	    intentOut.putExtra("id", Long.parseLong(userId));
	    intentOut.putExtra("group", false);
	    // The activity is started from the application context, which requires
	    // FLAG_ACTIVITY_NEW_TASK.
	    intentOut.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    activity.getApplicationContext().startActivity(intentOut); 
	    return true;
    }
    
 
    @Override
    public int size() {
      return mOverlays.size();
    }
  }
