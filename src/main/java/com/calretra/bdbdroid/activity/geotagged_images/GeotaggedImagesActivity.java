/*
 * Finds images geotagged near the user and shows them as thumbnail markers on a map. onCreate
 * picks a location provider from the allowed-providers setting, or sends the user to location
 * settings when neither network nor GPS is on. The first location fix centers the map and starts
 * RetrieveImagesTask, which asks the API for images around pLatitude and pLongitude, builds a
 * fresh GeotagItemizedOverlay off the UI thread and swaps it in during onPostExecute. The flags
 * runned and updatingView, shared by the listener and the task, decide whether a fix may start a
 * fetch.
 */
package com.calretra.bdbdroid.activity.geotagged_images;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.Settings;
import android.view.Window;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockMapActivity;
import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.data.API;
import com.calretra.bdbdroid.data.APIException;
import com.calretra.bdbdroid.data.object.Image;
import com.calretra.bdbdroid.data.response.GeotaggedImagesResponse;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapController;
import com.google.android.maps.MapView;
import com.google.android.maps.MyLocationOverlay;
import com.google.android.maps.Overlay;
import com.google.android.maps.OverlayItem;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

public class GeotaggedImagesActivity extends SherlockMapActivity {

	MapView mapView;
	MapController mc;
	List<Overlay> mapOverlays;
	Drawable drawable;
	GeotagItemizedOverlay itemizedOverlay;
	LocationManager locationManager;
	private String locationProvider;
    private double pLatitude;
    private double pLongitude;
    private double uLatitude = 0;
    private double uLongitude = 0;
	private boolean updatingView = false;
	private int offset = 0;
	boolean runned = false;
	boolean locationHasChanged = false;
	private Activity activity = this;
	private MyLocationOverlay myLocOverlay;
	RelativeLayout refreshButton, homeButton;
    private ProgressDialog locationProgress;

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}

	private LocationListener locationListener = new LocationListener() {
    	@Override
    	public void onLocationChanged(Location location){
      	
    		
    		// Every fix updates the position the task reads, even after the first fetch.
    		pLatitude = location.getLatitude();
    		pLongitude = location.getLongitude();
    		locationHasChanged = true;
    		// runned is set on the first fix and nothing in this class clears it, so only that fix
    		// moves the map and starts a fetch; later fixes just refresh pLatitude, pLongitude and
    		// locationHasChanged.
    		if (!runned) {
    			runned = true;
        		setSupportProgressBarIndeterminateVisibility(false);

    			// updatingView is true while a RetrieveImagesTask runs, so no second task starts
    			// alongside it.
    			if (!updatingView) {
		    		GeoPoint point = new GeoPoint((int)(pLatitude * 1E6), (int)(pLongitude * 1E6));
		       		mc.animateTo(point);
		       		mc.setZoom(15);
		    		new RetrieveImagesTask().execute();
		    		
	    		}
    		}
    	}	
		@Override
		public void onProviderDisabled(String provider) {
	
		}
		@Override
		public void onProviderEnabled(String provider) {
		}
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
	
		}
  };
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView; this uses the long overload of
		// the Sherlock base class.
		requestWindowFeature((long) Window.FEATURE_INDETERMINATE_PROGRESS);
		setSupportProgressBarIndeterminateVisibility (false);
   	  	setContentView(R.layout.geotagged_image_activity);
   	  	
      // The setting lists the allowed providers separated by commas, such as "network,gps"; a null
      // value skips the settings redirect and goes to the else branch.
      String provider = Settings.Secure.getString(getContentResolver(), Settings.Secure.LOCATION_PROVIDERS_ALLOWED);
      
      // finish does not return, so the map setup after this if-else still runs while
      // locationManager stays null; onPause and onResume check for that.
      if(provider!=null && !provider.contains("network") && !provider.contains("gps")){
    	  	Toast.makeText(this, getString(R.string.gps_required), Toast.LENGTH_SHORT).show();
    	  	Intent intent = new Intent( android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS );
    		startActivity(intent);
    		finish();
      } else {
    	  	locationManager = (LocationManager) this.getSystemService(Context.LOCATION_SERVICE);
    	  	int value = 0;
    	  	if (provider != null && provider.contains("network")) {
    	  		value = 1;
    	  	}
    	  	// GPS is checked second so it wins: "network,gps" gives 2, "network" alone gives 1,
    	  	// and a null setting gives 0, which uses GPS in the default branch.
    	  	if (provider != null && provider.contains("gps")) {
    	  		value = 2;
    	  	}
    	  	switch (value) {
    	  		case 1:
    	  			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
    	  			break;
    	  		case 2:
    	  			locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
    	  			break;
    	    	default:
    	    		locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListener);
    	  	}
    	  	// Stored so onResume re-registers with the same provider this switch picked.
    	  	locationProvider = value == 1 ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
          	Toast.makeText(getApplicationContext(), getString(R.string.retrieving_location), Toast.LENGTH_SHORT).show();
          	setSupportProgressBarIndeterminateVisibility (true);

      }
      
		
		mapView = (MapView)findViewById(R.id.mapView);
        mapView.setBuiltInZoomControls(true);
        mc = mapView.getController();
        mapOverlays = mapView.getOverlays();
        // The app icon is the overlay's default marker; each item added to the map carries its own
        // thumbnail marker instead.
        drawable = getResources().getDrawable(R.drawable.ic_launcher);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        itemizedOverlay = new GeotagItemizedOverlay(this, drawable);    
        initMyLocation();

    }
	private void initMyLocation(){
		myLocOverlay = new MyLocationOverlay(this, mapView);
    	myLocOverlay.enableMyLocation();
		mapView.getOverlays().add(myLocOverlay);
	}
    @Override
	protected void onPause() {
		this.myLocOverlay.disableMyLocation();
		// Updates are removed while paused so no fixes arrive in the background; onResume requests
		// them again.
		if (locationListener != null && locationManager != null) {
			locationManager.removeUpdates(locationListener);
		} 
		
		super.onPause();
	}
	@Override
	protected void onResume(){
		super.onResume();
		this.myLocOverlay.enableMyLocation();
		if (locationListener != null && locationManager != null) {
			// Resumes with the provider onCreate chose.
			locationManager.requestLocationUpdates(locationProvider, 0, 0, locationListener);
		}
	}
    /**
     * Downloads one thumbnail with a new client, a 2 second connect timeout and a 4 second read
     * timeout, and returns null on any exception. The entity is buffered before decoding, and the
     * connection manager is shut down after every call, whether it succeeded or not.
     */
    private Drawable getBitmap(String url) {
    	HttpParams httpParameters = new BasicHttpParams();
    	HttpClient httpclient = new DefaultHttpClient(httpParameters);
    	HttpResponse response;
    	Drawable drawable = null;
    	try {
    		HttpConnectionParams.setConnectionTimeout(httpParameters, 2000);
    		HttpConnectionParams.setSoTimeout(httpParameters, 4000);
    		HttpGet get = new HttpGet(url);
    		response = httpclient.execute(get);
	    	HttpEntity entity = response.getEntity();
	    	BufferedHttpEntity bufHttpEntity = new BufferedHttpEntity(entity);
	    	InputStream instream = bufHttpEntity.getContent();
	    	Bitmap bm = BitmapFactory.decodeStream(instream);
	    	drawable = new BitmapDrawable(bm);
    	} catch(Exception e) {
    		e.printStackTrace();
    	}
    	httpclient.getConnectionManager().shutdown();
    	return drawable;
    }
    /**
     * Picks a power-of-two inSampleSize by halving both sides while each half stays at or above
     * screen width times density. With width 480 and density 1.5 the target is 720; a 3000x2000
     * image halves once to 1500x1000, then stops because 500 < 720, so scale is 2. The first
     * decode reads only the bounds, the file is opened again for the real decode, and a missing
     * file returns null.
     */
    private Bitmap decodeFile(File f){
    	Bitmap bitmap = null;
        try {
            //Decode image size
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeStream(new FileInputStream(f),null,o);
    		 float widthPixels = this.getBaseContext().getResources().getDisplayMetrics().widthPixels;
    		 float density = this.getBaseContext().getResources().getDisplayMetrics().density;
    		 int targetSize = (int) (widthPixels * density + 0.5f);	 
            //The new size we want to scale to
            final int REQUIRED_SIZE= targetSize;
 
            //Find the correct scale value. It should be the power of 2.
            int width_tmp=o.outWidth, height_tmp=o.outHeight;
            int scale=1;
            while(true){
                if(width_tmp/2<REQUIRED_SIZE || height_tmp/2<REQUIRED_SIZE)
                    break;
                width_tmp/=2;
                height_tmp/=2;
                scale*=2;
            }
 
            //Decode with inSampleSize
            BitmapFactory.Options o2 = new BitmapFactory.Options();
            o2.inSampleSize=scale;
            bitmap = BitmapFactory.decodeStream(new FileInputStream(f), null, o2);
        } catch (FileNotFoundException e) {}
        return bitmap;
    }
   protected class RetrieveImagesTask extends AsyncTask<Void, Integer, String> {
			ArrayList<Image> list;
			
			protected void onPreExecute () {
				super.onPreExecute();
				Toast.makeText(getApplicationContext(), getString(R.string.loading_images), Toast.LENGTH_SHORT).show();
				updatingView = true;
		   		setSupportProgressBarIndeterminateVisibility(true);
				
			}
			/**
			 * Runs on a worker thread, so the API call and each getBitmap download stay off the UI
			 * thread.
			 */
			protected String doInBackground(Void... params) {
	
				// uLatitude and uLongitude record the point this fetch is for.
				uLongitude = pLongitude;
				uLatitude = pLatitude;
				try {
					GeotaggedImagesResponse geoResponse = API.getInstance().getGeotaggedImages(pLatitude + "", pLongitude + "", 0, 20);
					list = geoResponse.getImagesList();
					// The field is replaced with a new overlay here, but onPostExecute attaches it
					// to the map only when no error is returned.
					itemizedOverlay = new GeotagItemizedOverlay(activity, drawable);    
					for (int i = 0; i < list.size(); i++) {	
			    		Image img = list.get(i);
			    		// Missing or non-numeric coordinates throw, which ends the task with a parsing
			    		// error.
			    		GeoPoint point = new GeoPoint((int)(Double.parseDouble(img.getLatitude()) * 1E6), (int)(Double.parseDouble(img.getLongitude()) * 1E6));
			    		// The ids travel as title and snippet strings, which the overlay's onTap
			    		// parses back into longs.
			    		OverlayItem overlayitem = new OverlayItem(point, img.getImageId() + "", img.getUploaderId() + "");
			    		Drawable marker = getBitmap(img.getThumbnailUrl());
			    		// Images whose thumbnail download fails get no marker and are left off the
			    		// map.
			    		if (marker != null) {
			    			marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
				    		overlayitem.setMarker(marker);
				        	itemizedOverlay.addOverlay(overlayitem);
			    		}
	
					}
				} catch (APIException e) {
					return e.getMessage();
				} catch (NumberFormatException | NullPointerException e) {
					return getString(R.string.problem_parsing_response_from_dayviews);
				}
				return null;
			}
			/**
			 * Runs on the UI thread; the flag and spinner are reset on every outcome, while
			 * locationHasChanged is reset only on success.
			 */
			protected void onPostExecute (String error) {
				super.onPostExecute(error);
				updatingView = false;
		   		setSupportProgressBarIndeterminateVisibility(false);
		   		if (error == null) {
		   			// The overlays are changed here on the UI thread: the fresh markers replace the
		   			// earlier ones, and the location overlay, cleared too, is added back on top.
		   			mapOverlays.clear();
		   			mapOverlays.add(itemizedOverlay);
		   			mapView.getOverlays().add(myLocOverlay);
			   		mapView.invalidate();
					locationHasChanged = false;
		   		} else {
		   			Toast.makeText(getApplicationContext(), error, Toast.LENGTH_LONG).show();
		   		}
			}
	}

}
