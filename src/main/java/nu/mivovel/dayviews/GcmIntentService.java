package nu.mivovel.dayviews;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.activity.main.MainActivity;
import com.calretra.bdbdroid.data.PreferencesStorage;
import com.calretra.bdbdroid.data.object.Notification;
import com.google.android.gms.gcm.GoogleCloudMessaging;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a
 * partial wake lock for this service while the service does its work. When the
 * service is finished, it calls {@code completeWakefulIntent()} to release the
 * wake lock.
 */
public class GcmIntentService extends IntentService {
	private static final String TAG = "DAY";
	/**
	 * Static and incremented on every post, so each notification gets its own id and none replaces
	 * an earlier one. The count restarts at 1 when the process restarts.
	 */
	private static int NOTIFICATION_ID = 1;
	NotificationCompat.Builder builder;
	private NotificationManager mNotificationManager;

	public GcmIntentService() {
		super("GcmIntentService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {

		Bundle extras = intent.getExtras();
		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		// The getMessageType() intent parameter must be the intent you
		// received in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);
		// Built before the empty check, so the Notification constructor runs even for an empty
		// bundle.
		Notification mNotification = new Notification(extras);

		// An empty bundle posts nothing, but the wake lock is still released below.
		if (!extras.isEmpty()) { // has effect of unparcelling Bundle
			/*
			 * Filter messages based on message type. Any message types not
			 * handled here are ignored.
			 */

			if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
				sendNotification("Send error: " + extras.toString(), null);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
				sendNotification("Deleted messages on server: " + extras.toString(), null);
			} else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
				// Post notification of received message.
				sendNotification(mNotification.getLocKey(), mNotification);
			}
		}
		// Release the wake lock provided by the WakefulBroadcastReceiver.
		GcmBroadcastReceiver.completeWakefulIntent(intent);
	}

	// Put the message into a notification and post it.
	private void sendNotification(String msg, Notification mNote) {
		mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

		// Defaults in case the message lacks arguments
		String name = getResources().getString(R.string.default_name);
		String comment = getResources().getString(R.string.default_comment);
		String message = getResources().getString(R.string.default_message);
		String amount = getResources().getString(R.string.default_amount);

		// Error messages carry no notification data; post them as they are
		if (mNote != null) {
			// The first argument is the sender name. The second fills comment, message and amount
			// alike, and the chosen format string decides which one it stands for.
			String[] args = mNote.getLocArgs();

			if (args.length >= 1)
				name = args[0];
			if (args.length >= 2) {
				comment = args[1];
				message = args[1];
				amount = args[1];
			}
			// An unrecognised key leaves msg as passed in, which for messages is the raw loc key.
			if (mNote.getLocKey().equals("NewPMNotification")) {
				String newPMNotification = getResources().getString(R.string.new_pm_notification);
				msg = String.format(newPMNotification, name, message);
			} else if (mNote.getLocKey().equals("NewReplyNotification")) {
				String newReplyNotification = getResources().getString(R.string.new_reply_notification);
				msg = String.format(newReplyNotification, name, comment);
			} else if (mNote.getLocKey().equals("NewCommentNotification")) {
				String newCommentNotification = getResources().getString(R.string.new_comment_notification);
				msg = String.format(newCommentNotification, name, comment);
			} else if (mNote.getLocKey().equals("NewImagesNotification")) {
				String newImagesNotification = getResources().getString(R.string.new_images_notification);
				msg = String.format(newImagesNotification, name, amount);
			} else if (mNote.getLocKey().equals("NewImageNotification")) {
				String newImageNotification = getResources().getString(R.string.new_image_notification);
				// This format takes only the name, so a second argument is ignored.
				msg = String.format(newImageNotification, name);
			}
		}

		NotificationCompat.Builder builder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher)
				.setContentTitle(getResources().getString(R.string.updates_on_dayviews)).setContentText(msg).setAutoCancel(true);

		// Without this setting the notification is posted silently.
		if (PreferencesStorage.getPushSound() == true) {
			Uri alarmSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
			builder.setSound(alarmSound);
		}

		Intent targetIntent = new Intent(this, MainActivity.class);
		// Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
		// PendingIntent, and each post updates its extras. All of them open MainActivity.
		PendingIntent contentIntent = PendingIntent.getActivity(this, 0, targetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
		builder.setContentIntent(contentIntent);
		mNotificationManager.notify(NOTIFICATION_ID++, builder.getNotification());
	}
}
