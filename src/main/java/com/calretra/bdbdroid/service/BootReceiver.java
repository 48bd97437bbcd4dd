/*
 * Starts DayviewsService on any broadcast delivered here when stored preferences enable the
 * background service; the intent's action is never examined, so every delivered broadcast is
 * handled alike.
 */
package com.calretra.bdbdroid.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.calretra.bdbdroid.data.PreferencesStorage;

public class BootReceiver extends BroadcastReceiver
{
	public static final String ACTION_PULSE_SERVER_ALARM = "com.berglund.bdbdroid.service.ACTION_BDB_PULSE";

	@Override
	public void onReceive(Context context, Intent intent)
	{
		if (PreferencesStorage.getBackgroundServiceEnabled())
		{
			Intent serviceIntent = new Intent(context, DayviewsService.class);
			context.startService(serviceIntent);
		}

	}
}
