/*
 * Application subclass that stores itself in a static field so any code can get a Context through
 * getContext. On start it sets up the image and network library and crash reporting, wipes
 * preferences and the database while the stored clear flag is false, and then prunes old database
 * entries. onLowMemory empties the bitmap cache.
 */
package com.calretra.bdbdroid;

import android.app.Application;
import android.content.Context;

import com.androidquery.callback.AjaxCallback;
import com.androidquery.callback.BitmapAjaxCallback;
import com.androidquery.util.AQUtility;
import com.calretra.bdbdroid.data.DbHelper;
import com.calretra.bdbdroid.data.PreferencesStorage;
import com.bugsense.trace.BugSenseHandler;

public class DayviewsApplication extends Application
{
    private static DayviewsApplication instance = null;
    
    public DayviewsApplication()
    {
        super();
        
        // Set in the constructor, so getContext returns null only before the Application object
        // exists.
        instance = this;
    }

    public static Context getContext()
    {
    	return instance;
    }
    
    public void onCreate()
    {
        super.onCreate();
        AQUtility.setDebug(true);
        
        BugSenseHandler.setup(this, "YOUR_BUGSENSE_API_KEY");
        
        AjaxCallback.setNetworkLimit(25);
        
        // The wipe runs only while the flag is false, and the flag is set only after both the
        // preferences and the database are cleared.
        if (!PreferencesStorage.getClearedPrefForVersion())
        {
        	PreferencesStorage.clearData();
        	
        	// Remove old database
        	DbHelper.getInstance().deleteAll( getContentResolver() );
        	
        	PreferencesStorage.setClearedPrefForVersion(true);
        } // if
        
        // Runs on every launch, after any wipe; the 3 is passed straight to DbHelper.
        DbHelper.getInstance().cleanUpOldEntries(getContentResolver(), 3);
    } // onCreate()
    
	public void onLowMemory()
	{
		// Empty image cache
		BitmapAjaxCallback.clearCache();	
	}
    
}
