/*
 * Uploads one image per intent through the API while a notification shows progress, then turns
 * that notification into a success or failure notice. IntentService runs the intents one after
 * another on its worker thread; the multipart entity's progress listener stores bytes sent in
 * NotificationHandler's atomic counters, and a TickTimer thread reads them every 500 ms to redraw
 * the progress bar. The timer is stopped before the final notice is set, so no tick overwrites the
 * outcome.
 */
package com.calretra.bdbdroid.service;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.activity.imageviewer.ImageViewerActivity;
import com.calretra.bdbdroid.activity.main.MainActivity;
import com.calretra.bdbdroid.activity.upload.UploadActivity;
import com.calretra.bdbdroid.data.API;
import com.calretra.bdbdroid.data.APIException;
import com.calretra.bdbdroid.data.CustomMultiPartEntity;
import com.calretra.bdbdroid.data.PreferencesStorage;
import com.calretra.bdbdroid.data.object.UploadImage;
import com.calretra.bdbdroid.data.response.ImageUploadResponse;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

public class UploadService extends IntentService
{
	int notificationIdentifier;
	/**
	 * Incremented for each intent, so the first upload gets id 1 and later ones 2, 3 and so on;
	 * the poll notification in DayviewsService uses 0, so the two never replace each other.
	 */
	private static int globalIdentifier = 0;

	public UploadService()
	{
		super("UploadService");
	}

	@Override
	protected void onHandleIntent(Intent intent)
	{
		globalIdentifier++;
		// Assigned before the NotificationHandler is built, because its constructor already posts
		// under this id.
		notificationIdentifier = globalIdentifier;
		// A missing "image" extra makes this null and the next line throws NullPointerException.
		final UploadImage image = (UploadImage)intent.getSerializableExtra("image");
		final NotificationHandler nh = new NotificationHandler();
		// File length is the denominator for the percentage; a file of zero length makes tick
		// divide by zero, as traced there.
		nh.setTotalSize(image.getImageFile().length());
		CustomMultiPartEntity.ProgressListener pl = new CustomMultiPartEntity.ProgressListener()
		{
			@Override
			public void transferred(long num)
			{
				nh.setUploadedBytes(num);
			}
		};
		// Started before the blocking upload call so the bar moves while it runs.
		TickTimer timer = new TickTimer(nh);
		timer.start();
		try
		{
			ImageUploadResponse response = API.getInstance().uploadImageToMe(image.getImageText(), image.getImageFile(), pl, image.getUploadDate());
			timer.stopTimer();
			nh.setSuccessNotification(response.getImageId());
		}
		catch (APIException e)
		{
			e.printStackTrace();
			timer.stopTimer();
			nh.setFailedNotification();
		}
	}
	
	private class NotificationHandler
	{
		Notification notification;
		NotificationManager notificationManager;

		/**
		 * Atomic because the listener writes from the upload thread while the tick thread reads.
		 */
		AtomicLong totalSize = new AtomicLong(0);
		AtomicLong uploadedBytes = new AtomicLong(0);

		public NotificationHandler()
		{
			notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
			initializeNotification();
		}

		public void initializeNotification()
		{

			CharSequence tickerText = getString(R.string.uploading_image_to_dayviews);
			long when = System.currentTimeMillis();

			notification = new Notification(R.drawable.ic_launcher, tickerText, when);
			
			Intent notiIntent = new Intent(getApplicationContext(), MainActivity.class); 
			// Tapping during the upload opens MainActivity.
			PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, notiIntent, 0);

			
			notification.flags |= Notification.FLAG_AUTO_CANCEL;

			CharSequence title = getString(R.string.upload_initing);

			RemoteViews contentView = new RemoteViews(getPackageName(), R.layout.upload_notification);
			contentView.setImageViewResource(R.id.status_icon, R.drawable.ic_launcher);
			contentView.setTextViewText(R.id.status_text, title);
			contentView.setProgressBar(R.id.status_progress, 100, 0, false);

			notification.contentView = contentView;
			notification.contentIntent = pi;
			notificationManager.notify(notificationIdentifier, notification);
		}

		public void tick()
		{
			// Float math: 250,000 of 1,000,000 bytes gives 25. With a total of 0 the result is
			// NaN, cast to 0, while nothing has been sent, and Infinity, cast to
			// Integer.MAX_VALUE, once bytes were sent.
			int percent = (int) ((float) uploadedBytes.get() * 100 / totalSize.get());
			updateNotification(percent);
		}

		public void updateNotification(int progressOutOfHundred)
		{
			CharSequence title = getString(R.string.uploading) + ": " + progressOutOfHundred + "%";

			notification.contentView.setTextViewText(R.id.status_text, title);
			notification.contentView.setProgressBar(R.id.status_progress, 100, progressOutOfHundred, false);

			notificationManager.notify(notificationIdentifier, notification);
		}

		public void setSuccessNotification(long imageId)
		{
			Intent notiIntent = new Intent(getApplicationContext(), ImageViewerActivity.class);
	    	// The viewer gets the user's id, a one-element list holding the new image id, a start
	    	// index of 0 and group set to false.
	    	notiIntent.putExtra("id", PreferencesStorage.getUserId());
	    	ArrayList<Long> imageIds = new ArrayList<Long>();
	    	imageIds.add(imageId);
	    	notiIntent.putExtra("images", imageIds);
	    	notiIntent.putExtra("initial", 0);
	    	notiIntent.putExtra("group", false);
			// The upload's own request code keeps an earlier upload's intent, with its image, from
			// being handed back.
			PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), notificationIdentifier, notiIntent, 0);
			
			// Only the final notices use sound, vibration and lights; the progress updates keep
			// defaults at 0, as created.
			notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
			notification.setLatestEventInfo(getApplicationContext(), getString(R.string.upload_success), getString(R.string.upload_completed), pi);
			notificationManager.notify(notificationIdentifier, notification);
		}

		public void setFailedNotification()
		{
			Intent notiIntent = new Intent(getApplicationContext(), UploadActivity.class); 
			// On failure, tapping opens UploadActivity.
			PendingIntent pi = PendingIntent.getActivity(getApplicationContext(), 0, notiIntent, 0);
			
			notification.defaults = Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
			notification.setLatestEventInfo(getApplicationContext(), getString(R.string.upload_failed), getString(R.string.upload_failed), pi);
			notificationManager.notify(notificationIdentifier, notification);
		}

		public void removeNotification()
		{
			notificationManager.cancel(notificationIdentifier);
		}

		public void setTotalSize(long size)
		{
			totalSize.set(size);
		}

		public void setUploadedBytes(long bytes)
		{
			uploadedBytes.set(bytes);
		}
	}

	private class TickTimer extends Thread
	{
		/**
		 * Milliseconds between ticks.
		 */
		private AtomicInteger rate = new AtomicInteger(500);
		private AtomicBoolean run = new AtomicBoolean(true);
		private NotificationHandler nh;
		
		public TickTimer(NotificationHandler nh)
		{
			this.nh = nh;
		}
		
		/**
		 * After this returns the thread may still sleep up to one interval before the loop sees
		 * the flag and ends.
		 */
		public synchronized void stopTimer()
		{
			run.set(false);
		}
		
		@Override
		public void run()
		{
			// stopTimer waits for a tick under way, and the flag is checked again under the same
			// lock, so no tick runs after stopTimer returns.
			while (run.get())
			{
				synchronized (this)
				{
					if (run.get())
					{
						nh.tick();
					}
				}
				try
				{
					// An interrupt only cuts the sleep short; the loop goes on until the flag is
					// cleared.
					sleep(rate.get());
				}
				catch (InterruptedException e)
				{
				}
			}
		}
	} 
}
