/*
 * Exercises the image upload screen, from choosing a photo to the upload service's notifications.
 * A photo comes either from the camera, whose output file the test writes itself before reporting
 * a capture, or from a share intent that points at a MediaStore row. Choosing upload finishes the
 * screen and starts the upload service with the image; the test then runs that service itself. It
 * checks the caption and date stored on the server and the notifications for a success, a repeated
 * upload and a failure caused by a bad password. The shared-image test also checks that a photo
 * taken later survives recreation of the activity.
 */
package com.calretra.bdbdroid.activity;

import static com.calretra.bdbdroid.service.BackgroundUpdateTest.handle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.ServerTestBase;
import com.calretra.bdbdroid.activity.main.MainActivity;
import com.calretra.bdbdroid.activity.upload.UploadActivity;
import com.calretra.bdbdroid.data.API;
import com.calretra.bdbdroid.data.PreferencesStorage;
import com.calretra.bdbdroid.data.object.Image;
import com.calretra.bdbdroid.data.object.UploadImage;
import com.calretra.bdbdroid.service.UploadService;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowEnvironment;

public class UploadTest extends ServerTestBase {
	/**
	 * Menu item ids of the upload screen's options: the date picker, upload and the camera.
	 */
	private static final int DATE = 0, UPLOAD = 1, CAMERA = 2;

	@Before
	public void signInAsAlice() {
		signIn("alice", "secret", 1);
	}

	/** Writes a small real PNG. */
	static void photo(OutputStream out) throws Exception {
		// The method closes the stream itself, so callers pass a freshly opened stream and do not
		// use it afterwards.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
	}

	/** Takes a photo with the camera from the upload screen; returns the file the camera wrote. */
	static String takePhoto(UploadActivity a) throws Exception {
		// The camera option is exercised with external storage reported as mounted.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		a.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(CAMERA));
		Intent camera = shadowOf(a).getNextStartedActivity();
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		// The screen chooses the output file and passes it as EXTRA_OUTPUT. No camera runs here,
		// so the test writes a PNG to that path before reporting RESULT_OK, the way a camera app
		// would fill the file.
		String path = ((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath();
		photo(new FileOutputStream(path));
		shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
		return path;
	}

	static void waitForImage(UploadActivity a) throws Exception {
		ImageView image = (ImageView) a.findViewById(R.id.image);
		// The preview loads asynchronously; a BitmapDrawable in the view shows that the file was
		// decoded.
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void cameraPhotoWithCaptionAndDateIsUploadedWithNotification() throws Exception {
		UploadActivity a = Robolectric.buildActivity(UploadActivity.class).setup().get();
		String taken = takePhoto(a);
		waitForImage(a);
		// a cancelled second capture keeps the first photo
		a.onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, new RoboMenuItem(CAMERA));
		// A cancelled result carries no data, and the path check on the service intent further
		// down shows that the first photo is the one sent.
		shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_CANCELED, null);

		((EditText) a.findViewById(R.id.image_text)).setText("Picnic");
		shadowOf(a).clickMenuItem(DATE);
		shadowOf(Looper.getMainLooper()).idle();
		// The date picker is shown as a dialog fragment tagged datePicker, so the looper is idled
		// first to let the transaction commit.
		DatePickerDialog picker = (DatePickerDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("datePicker")).getDialog();
		picker.updateDate(2020, Calendar.MAY, 17);
		picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		shadowOf(a).clickMenuItem(UPLOAD);
		// Choosing upload hands the work to the service and closes the screen at once, without
		// waiting for the transfer.
		assertTrue(a.isFinishing());

		Intent upload = shadowOf(a).getNextStartedService();
		assertEquals(UploadService.class.getName(), upload.getComponent().getClassName());
		assertEquals(taken, ((UploadImage) upload.getSerializableExtra("image")).getImageFile().getPath());
		NotificationManager nm = (NotificationManager) a.getSystemService(Context.NOTIFICATION_SERVICE);
		// The started service intent is only recorded, so the test builds the service itself and
		// passes it the intent through handle to run the upload.
		handle(Robolectric.buildIntentService(UploadService.class, upload).create().get(), upload);
		assertEquals(a.getString(R.string.upload_success),
				shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TITLE).toString());

		Image uploaded = null;
		// The first 30 of the user's images are searched for the caption; if several match, the
		// last match wins.
		for (Image i : api(() -> API.getInstance().getUserImages(1, false, 0, 30)).getImagesList()) {
			uploaded = "Picnic".equals(i.getText()) ? i : uploaded;
		}
		Calendar day = Calendar.getInstance();
		// The server gives the timestamp in seconds while Calendar works in milliseconds, hence
		// the factor of 1000; the day is read in the default time zone.
		day.setTimeInMillis(uploaded.getUploadedToDateTimestamp() * 1000);
		assertEquals(2020, day.get(Calendar.YEAR));
		assertEquals(Calendar.MAY, day.get(Calendar.MONTH));
		assertEquals(17, day.get(Calendar.DAY_OF_MONTH));

		// a second upload's notification opens its own image; progress opens the main screen
		handle(Robolectric.buildIntentService(UploadService.class, upload).create().get(), upload);
		// Each notification's content intent carries a list under images. Two distinct entries
		// across all notifications show that each upload's notification points at its own image
		// and not at a shared list.
		Set<Object> opened = new HashSet<Object>();
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			opened.addAll((List<?>) shadowOf(n.contentIntent).getSavedIntent().getSerializableExtra("images"));
		}
		assertEquals(2, opened.size());
		// FLAG_NO_CREATE returns null unless a matching pending intent already exists, so a
		// non-null result shows that one for the main screen was created.
		assertNotNull(PendingIntent.getActivity(a, 0, new Intent(a, MainActivity.class), PendingIntent.FLAG_NO_CREATE));

		// a failed upload's notification opens the upload screen
		PreferencesStorage.setPassword("wrong");
		handle(Robolectric.buildIntentService(UploadService.class, upload).create().get(), upload);
		Notification failed = null;
		for (Notification n : shadowOf(nm).getAllNotifications()) {
			// The failure notification is picked out by its title from among all posted
			// notifications.
			failed = a.getString(R.string.upload_failed).equals(n.extras.getCharSequence(Notification.EXTRA_TITLE).toString()) ? n : failed;
		}
		assertTrue(shadowOf(failed.contentIntent).isActivityIntent());
		assertEquals(UploadActivity.class.getName(), shadowOf(failed.contentIntent).getSavedIntent().getComponent().getClassName());
	}

	@Test
	public void sharedImageIsLoaded() throws Exception {
		// a gallery image in the MediaStore
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		ContentValues row = new ContentValues();
		row.put(MediaStore.Images.Media.DISPLAY_NAME, "shared.png");
		row.put(MediaStore.Images.Media.MIME_TYPE, "image/png");
		Uri uri = cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, row);
		// The DATA column gives the file path the MediaStore assigned to the new row. The image is
		// written there, after its folder is created, so the content URI resolves to real bytes.
		Cursor c = cr.query(uri, new String[] {MediaStore.Images.Media.DATA}, null, null, null);
		c.moveToFirst();
		File f = new File(c.getString(0));
		c.close();
		f.getParentFile().mkdirs();
		photo(new FileOutputStream(f));
		// ACTION_SEND with EXTRA_STREAM is the standard share intent for an image, and the screen
		// loads its preview from that URI.
		ActivityController<UploadActivity> shared = Robolectric.buildActivity(UploadActivity.class, new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_STREAM, uri)).setup();
		waitForImage(shared.get());

		// a photo taken after the share is the one kept when the screen is rotated
		String taken = takePhoto(shared.get());
		// recreate runs the destroy and create cycle with saved instance state, as a rotation
		// does.
		UploadActivity rotated = shared.recreate().get();
		waitForImage(rotated);
		((EditText) rotated.findViewById(R.id.image_text)).setText("Shared");
		shadowOf(rotated).clickMenuItem(UPLOAD);
		// The service intent names the camera file and not the shared URI, so the later choice was
		// kept across recreation.
		assertEquals(taken, ((UploadImage) shadowOf(rotated).getNextStartedService().getSerializableExtra("image")).getImageFile().getPath());
	}
}
