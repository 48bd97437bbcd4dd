/*
 * Base activity that ties an analytics session to the activity lifecycle. The session is created,
 * opened and uploaded in onCreate, reopened on each resume, and closed and uploaded on each pause.
 * Subclasses record named events, with optional string attributes, through tagEvent, which
 * forwards them to the session.
 */
package com.calretra.bdbdroid.activity.base;

import android.os.Bundle;

import com.actionbarsherlock.app.SherlockFragmentActivity;
import com.localytics.android.LocalyticsSession;

import java.util.Map;

public class BaseActivity extends SherlockFragmentActivity
{
    public LocalyticsSession localyticsSession;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        localyticsSession = new LocalyticsSession(this.getApplicationContext(), "YOUR_LOCALYTICS_APP_KEY");
        localyticsSession.open();
        localyticsSession.upload();
    } // onCreate()
    
    @Override
    public void onResume()
    {
    	super.onResume();
        localyticsSession.open();
    } // onResume()
    
    @Override
    public void onPause()
    {
        // The session is closed before upload, and both run before super.onPause.
        localyticsSession.close();
        localyticsSession.upload();
        super.onPause();
    } // onPause()

    /**
     * Usable only after onCreate, because the session field is null until then.
     */
    public void tagEvent(String eventName)
    {
    	localyticsSession.tagEvent(eventName);
    } // tagEvent()
    
    public void tagEvent(String eventName, Map<String, String> attrs)
    {
    	localyticsSession.tagEvent(eventName, attrs);
    } // tagEvent()
    
}
