/*
 * Polls the server on a Timer while stored preferences enable the background service and hold a
 * user id other than -1, then sums the counts of each notification category the user enabled.
 * After each poll it asks the widget's update service to redraw from stored counts, and posts one
 * notification when the total changed and is above zero. The static count carries the previous
 * total from poll to poll; once the setting is off or the user id is -1, the timer is cancelled
 * and the service stops itself.
 */
package com.calretra.bdbdroid.service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.activity.main.MainActivity;
import com.calretra.bdbdroid.data.API;
import com.calretra.bdbdroid.data.APIException;
import com.calretra.bdbdroid.data.PreferencesStorage;
import com.calretra.bdbdroid.widget.Widget;

import java.util.Timer;
import java.util.TimerTask;

public class DayviewsService extends Service
{
	public static final int NOTIFICATION_ID = 0;
	
	/**
	 * Total from the last successful poll; static, so it outlives one instance of the service
	 * within the process, and reached through synchronized accessors since the Timer thread writes
	 * it.
	 */
	private static int count = 0;
	private Timer timer = new Timer();
	private int updateFrequency = 0;
	/**
	 * True from onCreate until the first timer run; that run fires at once (delay 0) and only
	 * clears the flag, so the first real poll comes one period later, e.g. 300 seconds for a
	 * frequency of "300".
	 */
	private boolean justStarted = false;

	public static synchronized void setCount(int c)
	{
		count = c;
	}
	
	public static synchronized int getCount()
	{
		return count;
	}

	@Override
	public void onCreate()
	{
		super.onCreate();
		justStarted = true;
		// Without the setting or a user id, no timer is scheduled and the service stays idle.
		if (PreferencesStorage.getBackgroundServiceEnabled() && PreferencesStorage.getUserId() != -1)
		{
			startService();
		}
	}

	private void startService()
	{
		// The preference is a string of seconds, multiplied by 1000 for the period; a value that
		// does not parse, or parses to zero or less, throws, since scheduleAtFixedRate needs a
		// positive period.
		updateFrequency = Integer.parseInt(PreferencesStorage.getUpdateFrequency());
		timer.scheduleAtFixedRate(new TimerTask()
		{
			@Override
			public void run()
			{
				if (justStarted == false)
				{
					if (PreferencesStorage.getBackgroundServiceEnabled() && PreferencesStorage.getUserId() != -1)
					{
						try
						{
							// The counts below are read from preferences only after this call
							// returns; an APIException skips the rest of the poll and leaves count
							// as it was.
							API.getInstance().getMyStatus();
							int tempCount = 0;
							if (PreferencesStorage.getNotifyForComments())
							{
								tempCount += PreferencesStorage.getNewComments();
							}
							if (PreferencesStorage.getNotifyForFriends())
							{
								tempCount += PreferencesStorage.getUpdatedFriends();
							}
							if (PreferencesStorage.getNotifyForMessages())
							{
								tempCount += PreferencesStorage.getNewPrivateMessages();
							}
							if (PreferencesStorage.getNotifyForGroups())
							{
								tempCount += PreferencesStorage.getUpdatedGroups();
							}
							//Update the widget if we exist:
							Intent x = new Intent(getApplicationContext(), Widget.UpdateWidgetService.class);
							x.setAction(Widget.REFRESH_GUI);
							getApplicationContext().startService(x);
							// Example: previous total 3, now 5, notifies; 5 again does not; 0
							// never does but is still stored.
							if (getCount() != tempCount && tempCount > 0)
							{
								String title = getString(R.string.updates_on_dayviews);
								String tickerText = getString(R.string.click_open_on_dayviews);
								NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
								Notification notification = new Notification(R.drawable.notification, tickerText, System.currentTimeMillis());
								boolean useVibration = PreferencesStorage.getNotifyDoVibrate();
								boolean useLed = PreferencesStorage.getNotifyDoLED();
								boolean useSound = PreferencesStorage.getNotifyDoSound();
								// Cleared first so only the sound, vibration and LED options
								// chosen in preferences apply.
								notification.defaults = 0;
								if (useVibration)
								{
									notification.defaults |= Notification.DEFAULT_VIBRATE;
								}
								if (useLed)
								{
									notification.defaults |= Notification.DEFAULT_LIGHTS;
									notification.ledARGB = 0xFF00FF00;
									notification.ledOnMS = 300;
									notification.ledOffMS = 1000;
									notification.flags |= Notification.FLAG_SHOW_LIGHTS;
								}
								if (useSound)
								{
									notification.defaults |= Notification.DEFAULT_SOUND;
								}
								notification.flags |= Notification.FLAG_AUTO_CANCEL;
								Intent i = new Intent(getApplicationContext(), MainActivity.class);
								i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0, i, 0);
								// Set the info for the views that show in the notification panel.
								notification.setLatestEventInfo(getApplicationContext(), title, tickerText, contentIntent);
								// A fixed id replaces the previous update notification instead of
								// adding another.
								manager.notify(NOTIFICATION_ID, notification);
							}
							// Stored after every poll, so a total that drops to zero and rises
							// again triggers again.
							setCount(tempCount);
						}
						catch (APIException ex)
						{}
					}
					else
					{
						// Cancels the timer and ends the service; onDestroy cancels again, which
						// Timer allows.
						stopService();
						stopSelf();
					}
				}
				justStarted = false;
			}
		}, 0, updateFrequency * 1000);
	}

	public IBinder onBind(Intent intent)
	{
		return null;
	}

	private void stopService()
	{
		justStarted = false;
		timer.cancel();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		stopService();
	}

}
