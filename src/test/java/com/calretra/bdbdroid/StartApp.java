/*
 * Walks the app's start path and prints what it sees. The launcher forwards to the login form,
 * where the test enters alice's credentials, clicks login and waits for the login activity to
 * finish. It then builds the main activity from the intent that login started. Once the groups
 * badge has text, it prints each tile's label and badge, and finally checks that the stored user
 * id is 1.
 */
package com.calretra.bdbdroid;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.calretra.bdbdroid.activity.login.LoginActivity;
import com.calretra.bdbdroid.activity.main.MainActivity;
import com.calretra.bdbdroid.data.PreferencesStorage;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The start (README): launcher → login form as alice → main screen, printed. Run with -Dtest=StartApp. */
public class StartApp extends ServerTestBase {

	@Test
	public void start() throws Exception {
		MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Robolectric only records the started intent, so the test builds each next activity from
		// it by hand.
		Intent next = shadowOf(launcher).getNextStartedActivity();
		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		System.out.println("Launcher opened " + login.getClass().getSimpleName() + ", signing in as alice");
		((EditText) login.findViewById(R.id.login_username)).setText("alice");
		((EditText) login.findViewById(R.id.login_password)).setText("secret");
		login.findViewById(R.id.login_button).performClick();
		// The login reply arrives asynchronously, and the activity finishes only after it has
		// started the main screen.
		waitFor(() -> login.isFinishing());

		final MainActivity main = Robolectric.buildActivity(MainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
		final TextView groups = (TextView) main.findViewById(R.id.button_groups_overlay_text);
		// Text in the groups badge is taken as the sign that the status fetch has filled the
		// tiles.
		waitFor(() -> groups.length() > 0);
		System.out.println("Main screen of " + PreferencesStorage.getDisplayName() + " (id " + PreferencesStorage.getUserId() + "):");
		int[] tiles = {R.id.button_friends, R.id.button_comments, R.id.button_my_view, R.id.button_messages,
				R.id.button_geotagged_images, R.id.button_groups};
		for (int id : tiles) {
			StringBuilder line = new StringBuilder("  ");
			texts(main.findViewById(id), line);
			System.out.println(line);
		}
		assertEquals(1, PreferencesStorage.getUserId());
	}

	/** Appends the tile's label and badge count: every non-empty TextView below v. */
	private static void texts(View v, StringBuilder out) {
		// Empty TextViews are skipped, so a tile with no badge prints just its label.
		if (v instanceof TextView && ((TextView) v).length() > 0) {
			// The line starts as two spaces, so a length above 2 means a label has already been
			// added. For example, a label then a count of 2 gives "  label: 2".
			out.append(out.length() > 2 ? ": " : "").append(((TextView) v).getText());
		} else if (v instanceof ViewGroup) {
			for (int k = 0; k < ((ViewGroup) v).getChildCount(); k++) {
				texts(((ViewGroup) v).getChildAt(k), out);
			}
		}
	}
}
