package nu.mivovel.dayviews;

import android.app.Activity;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.MapBuilder;

/**
 * Helper class for easy tracking of events using EasyTracker
 */
public class AnalyticsHelper {
	private EasyTracker easyTracker;

	/**
	 * Helper class for easy tracking of events using EasyTracker
	 * 
	 * @param easyTracker
	 *            The easytracker for the current screen.
	 */
	public AnalyticsHelper(EasyTracker easyTracker) {
		this.easyTracker = easyTracker;
	}

	/**
	 * Helper class for easy tracking of events using EasyTracker
	 * 
	 * @param activity
	 *            The activity to get the easytracker from.
	 */
	public AnalyticsHelper(Activity activity) {
		// Takes the tracker bound to this activity's context. Callers using the other constructor
		// may pass null, which turns every track call into a no-op.
		this.easyTracker = EasyTracker.getInstance(activity);
	}

	/**
	 * Helper method to track an event
	 * 
	 * @param category
	 * @param action
	 * @return true or false depending on if the page was tracked or not.
	 */
	public Boolean trackEvent(String category, String action) {
		return this.trackEvent(category, action, null, null);
	}

	/**
	 * Helper method to track an event
	 * 
	 * @param category
	 * @param action
	 * @param label
	 * @param value
	 * @return true or false depending on if the page was tracked or not.
	 */
	public Boolean trackEvent(String category, String action, String label, Long value) {
		// A null tracker sends nothing and reports false, so callers can check whether the hit was
		// sent.
		if (this.easyTracker != null) {
			this.easyTracker.send(MapBuilder.createEvent(category, action, label, value).build());
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Helper method to track a screen
	 * 
	 * @param screenName
	 * @return true or false depending on if the page was tracked or not.
	 */
	public Boolean trackScreen(String screenName) {
		if (this.easyTracker != null) {
			// The screen name is stored on the tracker, so it must be set before the app view is
			// sent. It also stays on the tracker for later hits until set again.
			this.easyTracker.set("&cd", screenName);
			this.easyTracker.send(MapBuilder.createAppView().build());

			return true;
		} else {
			return false;
		}
	}

}
