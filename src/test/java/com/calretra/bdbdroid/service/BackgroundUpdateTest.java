package com.calretra.bdbdroid.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationManager;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RemoteViews;

import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.ServerTestBase;
import com.calretra.bdbdroid.data.PreferencesStorage;
import com.calretra.bdbdroid.widget.Widget;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAppWidgetManager;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Tests the background side against the local API server: the boot broadcast starting
 * DayviewsService, that service's polling notification and widget refresh, and the home screen
 * widget drawn from fetched status. Each test signs in as alice first. IntentServices are not left
 * to Robolectric's scheduling: handle runs their onHandleIntent on a separate thread through api,
 * so their network calls stay off the main thread while the main looper keeps being idled.
 */
public class BackgroundUpdateTest extends ServerTestBase {
	private Application app;

	/** Robolectric's widget manager lacks the by-provider update the widget uses. */
	@Implements(AppWidgetManager.class)
	public static class ShadowWidgetManager extends ShadowAppWidgetManager {
		/**
		 * Forwards the by-provider update to the by-id overload for every widget id of that
		 * provider, so the drawn view can be read back with getViewFor.
		 */
		@Implementation
		protected void updateAppWidget(ComponentName provider, RemoteViews views) {
			updateAppWidget(getAppWidgetIds(provider), views);
		}
	}

	@Before
	public void signInAsAlice() {
		signIn("alice", "secret", 1);
		app = RuntimeEnvironment.getApplication();
	}

	/** Runs an IntentService's onHandleIntent as its worker thread would. */
	public static void handle(IntentService service, Intent intent) throws Exception {
		// onHandleIntent is protected, so it is reached by reflection; api then waits for it, up
		// to 15 seconds, while idling the main looper.
		api(() -> ReflectionHelpers.callInstanceMethod(service, "onHandleIntent", ClassParameter.from(Intent.class, intent)));
	}

	/**
	 * Idling the main looper after the broadcast lets the receiver run before the test looks at
	 * started services.
	 */
	private void boot() {
		app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void bootStartsPollingOnlyWhenBackgroundUpdatesAreOn() {
		boot();
		// Background updates have not been enabled yet in this test, so the first boot must start
		// nothing.
		assertNull(shadowOf(app).getNextStartedService());
		PreferencesStorage.setBackgroundServiceEnabled(true);
		boot();
		assertEquals(DayviewsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}

	@Test
	public void pollingNotifiesOfUnseenItemsAndRefreshesWidget() throws Exception {
		PreferencesStorage.setBackgroundServiceEnabled(true);
		PreferencesStorage.setUpdateFrequency(1);
		PreferencesStorage.setNotifyForMessages(true);
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		// Polling begins from create(); the waits below rely on it polling again within waitFor's
		// 15-second limit.
		ServiceController<DayviewsService> service = Robolectric.buildService(DayviewsService.class).create();
		// The notification appears only after a poll finishes on a background thread, hence
		// waiting instead of asserting at once.
		waitFor(() -> shadowOf(nm).getNotification(DayviewsService.NOTIFICATION_ID) != null);
		// a total that falls to zero and rises back to the same value notifies again
		nm.cancel(DayviewsService.NOTIFICATION_ID);
		PreferencesStorage.setNotifyForMessages(false);
		// getCount is static, so the poll's total can be watched without a handle on the service
		// instance.
		waitFor(() -> DayviewsService.getCount() == 0);
		PreferencesStorage.setNotifyForMessages(true);
		waitFor(() -> shadowOf(nm).getNotification(DayviewsService.NOTIFICATION_ID) != null);
		// After destroy the notification must still be posted with the updates title, and the next
		// started service must be the widget's REFRESH_GUI update.
		service.destroy();
		assertEquals(app.getString(R.string.updates_on_dayviews),
				shadowOf(nm).getNotification(DayviewsService.NOTIFICATION_ID).extras.getCharSequence(Notification.EXTRA_TITLE).toString());
		Intent widget = shadowOf(app).getNextStartedService();
		assertEquals(Widget.UpdateWidgetService.class.getName(), widget.getComponent().getClassName());
		assertEquals(Widget.REFRESH_GUI, widget.getAction());
	}

	@Test
	@Config(shadows = ShadowWidgetManager.class)
	public void widgetShowsNewItemsFromStatusAndTapRefreshes() throws Exception {
		AppWidgetManager mgr = AppWidgetManager.getInstance(app);
		// Creating the widget makes its provider start UpdateWidgetService; the test takes that
		// intent and runs the service by hand.
		int id = shadowOf(mgr).createWidget(Widget.class, R.layout.widget);
		Intent update = shadowOf(app).getNextStartedService();
		assertEquals(Widget.UpdateWidgetService.class.getName(), update.getComponent().getClassName());
		// This first update fetches status as alice, and the asserts below expect new messages,
		// comments and friends, so each of the three icons must show its new-items drawable.
		handle(Robolectric.buildIntentService(Widget.UpdateWidgetService.class, update).create().get(), update);

		View v = shadowOf(mgr).getViewFor(id);
		int[] icons = {R.id.widget_messages, R.id.widget_comments, R.id.widget_friends};
		int[] news = {R.drawable.widget_messages_icon_new, R.drawable.widget_comments_icon_new, R.drawable.widget_friends_icon_new};
		for (int k = 0; k < icons.length; k++) {
			ImageView icon = (ImageView) v.findViewById(icons[k]);
			assertEquals(View.VISIBLE, icon.getVisibility());
			assertEquals(news[k], shadowOf(icon.getDrawable()).getCreatedFromResId());
		}
		// The progress indicator must be hidden again once the update has drawn.
		assertEquals(View.INVISIBLE, v.findViewById(R.id.widget_progress).getVisibility());

		// a GUI-only refresh shows the stored counts without a fetch, which would fail here
		PreferencesStorage.setPassword("wrong");
		Thread.sleep(1001);
		Intent gui = new Intent(app, Widget.UpdateWidgetService.class).setAction(Widget.REFRESH_GUI);
		handle(Robolectric.buildIntentService(Widget.UpdateWidgetService.class, gui).create().get(), gui);
		assertEquals(View.VISIBLE, shadowOf(mgr).getViewFor(id).findViewById(R.id.widget_messages).getVisibility());

		// Tapping the widget background must start UpdateWidgetService again; idling the looper
		// lets the click's intent be delivered.
		v.findViewById(R.id.widget_background).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Widget.UpdateWidgetService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
	}
}
