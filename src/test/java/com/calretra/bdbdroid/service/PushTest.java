package com.calretra.bdbdroid.service;

import static com.calretra.bdbdroid.service.BackgroundUpdateTest.handle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;

import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.ServerTestBase;
import com.calretra.bdbdroid.activity.main.MainActivity;
import com.calretra.bdbdroid.activity.settings.SettingsActivity;
import com.calretra.bdbdroid.data.API;
import com.calretra.bdbdroid.data.PreferencesStorage;

import nu.mivovel.dayviews.GcmIntentService;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Tests push handling end to end against the local API server. One test sends a GCM receive
 * broadcast through GcmIntentService and checks the resulting notification text. The other changes
 * flags on the settings screen and checks they reach the server along with a fresh registration,
 * that enabling background updates starts polling, and that a later settings fetch overwrites the
 * local flags with the server's.
 */
public class PushTest extends ServerTestBase {
	/**
	 * Item id of the settings entry in MainActivity's options menu, used with clickMenuItem.
	 */
	private static final int SETTINGS = 5;
	private Application app;

	@Before
	public void signInAsAlice() {
		signIn("alice", "secret", 1);
		app = RuntimeEnvironment.getApplication();
	}

	@Test
	public void pushedMessageIsNotifiedWithSenderAndText() throws Exception {
		// Sent with the app's package as category, as GCM deliveries are; aps has the same JSON
		// shape NotificationTest parses.
		app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE").addCategory(app.getPackageName())
				.putExtra("aps", "{\"sound\":\"default\",\"alert\":{\"loc-key\":\"NewPMNotification\",\"loc-args\":[\"Bob\",\"Coffee?\"]}}"));
		shadowOf(Looper.getMainLooper()).idle();
		// The receiver only starts the service, so the test runs onHandleIntent itself.
		Intent started = shadowOf(app).getNextStartedService();
		assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
		handle(Robolectric.buildIntentService(GcmIntentService.class, started).create().get(), started);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// The text must be new_pm_notification filled with loc-args in order: sender first, then
		// the message.
		assertEquals(app.getString(R.string.new_pm_notification, "Bob", "Coffee?"),
				shadowOf(nm).getAllNotifications().get(0).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
	}

	@Test
	public void settingsSendPushFlagsWithRegistrationAndStartPolling() throws Exception {
		// Setting the flag false first lets the wait below tell when MainActivity's settings fetch
		// has stored the server's flags.
		PreferencesStorage.setPushNewImages(false);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// the main screen's settings fetch writes the push flags last
		waitFor(PreferencesStorage::getPushNewImages);
		shadowOf(main).clickMenuItem(SETTINGS);
		// The settings screen is built from the intent MainActivity started; setup() runs it
		// through onResume, so its preference listener is registered.
		ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
		SettingsActivity settings = controller.get();

		CheckBoxPreference sound = (CheckBoxPreference) settings.findPreference("preferences_push_sound");
		assertTrue(sound.isChecked());
		// Unchecking a preferences_push_ key runs UpdateSettingsTask, which registers with GCM
		// when no matching registration id is stored and then sends the flags; RegIdOnServer turns
		// true only if the server accepts them.
		sound.setChecked(false);
		waitFor(PreferencesStorage::getRegIdOnServer);
		assertFalse(PreferencesStorage.getRegistrationId().isEmpty());

		((CheckBoxPreference) settings.findPreference("preferences_background_update_active")).setChecked(true);
		// Enabling background updates while the listener is registered must start DayviewsService
		// at once.
		assertEquals(DayviewsService.class.getName(), shadowOf(settings).getNextStartedService().getComponent().getClassName());

		// with the screen gone, the local flag back on: the server's flags overwrite it
		controller.pause();
		PreferencesStorage.setPushSound(true);
		// getMySettings runs off the main thread through api and must store the server's flags,
		// including the sound flag just sent as false.
		api(() -> { API.getInstance().getMySettings(); return null; });
		assertFalse(PreferencesStorage.getPushSound());
		// Flags not touched on the screen keep the server's value of true.
		assertTrue(PreferencesStorage.getPushAlert() && PreferencesStorage.getPushMessages());
	}
}
