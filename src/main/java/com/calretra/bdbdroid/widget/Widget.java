/*
 * Draws a home screen widget with message, comment and friend icons that switch to their "new"
 * images when the stored counts are above zero. Tapping the background broadcasts REFRESH back to
 * this provider, which, like a system update, starts UpdateWidgetService; that service fetches
 * status from the network first, except for REFRESH_GUI intents (sent by DayviewsService after its
 * poll), which only redraw from stored counts. Every build first pushes a spinner state through
 * resetWidget, and requests within a second of the last update are dropped.
 */
package com.calretra.bdbdroid.widget;

import android.app.IntentService;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.RemoteViews;

import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.data.API;
import com.calretra.bdbdroid.data.APIException;
import com.calretra.bdbdroid.data.PreferencesStorage;

public class Widget extends AppWidgetProvider
{
	public static final String REFRESH = "com.calretra.android.appwidget.REFRESH";
	public static final String REFRESH_GUI = "com.calretra.android.appwidget.REFRESH_GUI";
	
	public void onReceive(Context context, Intent intent)
	{
		// Other actions, including the system's widget update broadcast, go to AppWidgetProvider,
		// which calls onUpdate for the latter.
		if (REFRESH.equals(intent.getAction()))
		{
			context.startService(new Intent(context, UpdateWidgetService.class));
		}
		else
		{
			super.onReceive(context, intent);
		}
	}

	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds)
	{
		// The refresh runs on an IntentService worker thread rather than in this receiver, since
		// it may call the network.
		context.startService(new Intent(context, UpdateWidgetService.class));
	}

	public static class UpdateWidgetService extends IntentService
	{
		/**
		 * Static, so the one-second throttle holds across service instances in the process;
		 * starting at 0 lets the first request through.
		 */
		private static long updatedLast = 0L;

		public UpdateWidgetService()
		{
			super("Widget$WidgetUpdateService");
		}

		public void onCreate()
		{
			super.onCreate();
		}

		@Override
		protected void onHandleIntent(Intent intent)
		{
			// Example: last update at 10,000 ms, request at 10,800: 11,000 < 10,800 is false, so
			// it is dropped, not deferred. Requests without a user id are dropped as well.
			if (updatedLast + 1000 < System.currentTimeMillis() && PreferencesStorage.getUserId() != -1)
			{
				// REFRESH_GUI redraws from stored counts; any other intent, such as REFRESH or the
				// action-less one from onUpdate, fetches first.
				if (REFRESH_GUI.equals(intent.getAction()))
				{
					ComponentName me = new ComponentName(this, Widget.class);
					AppWidgetManager mgr = AppWidgetManager.getInstance(this);
					// Updating by ComponentName applies to every placed instance of this widget.
					mgr.updateAppWidget(me, buildUpdate(this, false));
				}
				else
				{
					ComponentName me = new ComponentName(this, Widget.class);
					AppWidgetManager mgr = AppWidgetManager.getInstance(this);
					mgr.updateAppWidget(me, buildUpdate(this, true));
				}
				updatedLast = System.currentTimeMillis();
			}
		}

		private RemoteViews buildUpdate(Context context, boolean refreshFromNet)
		{
			// First pushes a state with the spinner shown and the icons hidden, so the user sees
			// progress while the status is fetched; without refreshFromNet the stored counts are
			// shown as they are.
			resetWidget(context);
			RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget);
			updateViews.setImageViewResource(R.id.widget_background, R.drawable.widget_bg);
			try
			{
				if (refreshFromNet)
				{
					API.getInstance().getMyStatus();
				}
			}
			catch (APIException e)
			{
				// On failure the views returned have the spinner gone and the tap-to-refresh
				// action set, so tapping retries.
				resetWidget(context);
				Intent i = new Intent(this, Widget.class);
				i.setAction(Widget.REFRESH);
				PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
				updateViews.setOnClickPendingIntent(R.id.widget_background, pi);
				updateViews.setViewVisibility(R.id.widget_progress, View.GONE);
				return updateViews;
			}
			if (PreferencesStorage.getNewPrivateMessages() > 0)
			{
				updateViews.setImageViewResource(R.id.widget_messages, R.drawable.widget_messages_icon_new);
			}
			else
			{
				updateViews.setImageViewResource(R.id.widget_messages, R.drawable.widget_messages_icon);
			}
			if (PreferencesStorage.getNewComments() > 0)
			{
				updateViews.setImageViewResource(R.id.widget_comments, R.drawable.widget_comments_icon_new);
			}
			else
			{
				updateViews.setImageViewResource(R.id.widget_comments, R.drawable.widget_comments_icon);
			}
			if (PreferencesStorage.getUpdatedFriends() > 0)
			{
				updateViews.setImageViewResource(R.id.widget_friends, R.drawable.widget_friends_icon_new);
			}
			else
			{
				updateViews.setImageViewResource(R.id.widget_friends, R.drawable.widget_friends_icon);
			}
			Intent i = new Intent(this, Widget.class);
			i.setAction(Widget.REFRESH);
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
			updateViews.setOnClickPendingIntent(R.id.widget_background, pi);
			// INVISIBLE rather than GONE keeps the spinner's space in the layout.
			updateViews.setViewVisibility(R.id.widget_progress, View.INVISIBLE);
			updateViews.setViewVisibility(R.id.widget_messages, View.VISIBLE);
			updateViews.setViewVisibility(R.id.widget_comments, View.VISIBLE);
			updateViews.setViewVisibility(R.id.widget_friends, View.VISIBLE);
			return updateViews;
		}

		/**
		 * Pushes the spinner state straight to every widget instance instead of returning views,
		 * so the user sees it while buildUpdate waits on the network.
		 */
		public static void resetWidget(Context context)
		{
			ComponentName me = new ComponentName(context, Widget.class);
			AppWidgetManager mgr = AppWidgetManager.getInstance(context);
			RemoteViews updateViews = new RemoteViews(context.getPackageName(), R.layout.widget);
			updateViews.setImageViewResource(R.id.widget_messages, R.drawable.widget_messages_icon);
			updateViews.setImageViewResource(R.id.widget_comments, R.drawable.widget_comments_icon);
			updateViews.setImageViewResource(R.id.widget_friends, R.drawable.widget_friends_icon);
			Intent i = new Intent(context, Widget.class);
			i.setAction(Widget.REFRESH);
			PendingIntent pi = PendingIntent.getBroadcast(context, 0, i, 0);
			updateViews.setOnClickPendingIntent(R.id.widget_background, pi);
			updateViews.setViewVisibility(R.id.widget_progress, View.GONE);
			// The later call wins, as RemoteViews applies its actions in order, so the spinner is
			// shown.
			updateViews.setViewVisibility(R.id.widget_progress, View.VISIBLE);
			updateViews.setViewVisibility(R.id.widget_messages, View.GONE);
			updateViews.setViewVisibility(R.id.widget_comments, View.GONE);
			updateViews.setViewVisibility(R.id.widget_friends, View.GONE);
			mgr.updateAppWidget(me, updateViews);
		}
	}
}
