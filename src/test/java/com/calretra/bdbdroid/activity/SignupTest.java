/*
 * Walks through account creation, starting from the login screen's create-account button. A
 * successful signup finishes the signup screen, starts the main screen and hands back a result
 * that closes the login screen. It also leaves the new account's username and email in the stored
 * preferences. The second test presses the signup button while filling the fields one at a time,
 * to see which message each missing field gives, and then tries a username the server already
 * holds.
 */
package com.calretra.bdbdroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.ServerTestBase;
import com.calretra.bdbdroid.activity.login.LoginActivity;
import com.calretra.bdbdroid.activity.main.MainActivity;
import com.calretra.bdbdroid.activity.signup.SignupActivity;
import com.calretra.bdbdroid.data.API;
import com.calretra.bdbdroid.data.PreferencesStorage;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SignupTest extends ServerTestBase {

	private static SignupActivity openSignup(LoginActivity login) {
		// Under Robolectric the click only records the started intent; the signup activity is then
		// built from that same intent.
		login.findViewById(R.id.create_account_button).performClick();
		Intent next = shadowOf(login).getNextStartedActivity();
		assertEquals(SignupActivity.class.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(SignupActivity.class, next).setup().get();
	}

	private static void fill(SignupActivity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	@Test
	public void createAccountFromLoginReachesMainScreen() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		final SignupActivity signup = openSignup(login);
		fill(signup, R.id.signup_username, "erin");
		fill(signup, R.id.signup_password, "eagle");
		fill(signup, R.id.signup_email, "erin@example.org");
		signup.findViewById(R.id.signup_button).performClick();
		// The signup screen finishes once the server accepts the account, so its finishing state
		// signals that the request is done.
		waitFor(() -> signup.isFinishing());

		assertEquals(MainActivity.class.getName(), shadowOf(signup).getNextStartedActivity().getComponent().getClassName());
		// the login screen under it closes, so back from the main screen does not return there
		shadowOf(login).receiveResult(signup.getIntent(), shadowOf(signup).getResultCode(), null);
		assertTrue(login.isFinishing());
		assertEquals("erin", PreferencesStorage.getUsername());
		// Checking the login against the server refreshes the stored profile, and that is how the
		// email entered at signup reaches the preferences.
		api(() -> API.getInstance().checkLogin());
		assertEquals("erin@example.org", PreferencesStorage.getEmail());
	}

	@Test
	public void emptyFieldsAndTakenUsernameAreReported() throws Exception {
		SignupActivity signup = openSignup(Robolectric.buildActivity(LoginActivity.class).setup().get());
		// The fields are checked in the order username, password, email, and each click reports
		// only the first field still empty, so filling them one by one walks through all three
		// messages.
		signup.findViewById(R.id.signup_button).performClick();
		assertEquals(signup.getString(R.string.username_needed), ShadowToast.getTextOfLatestToast());
		fill(signup, R.id.signup_username, "bob");
		signup.findViewById(R.id.signup_button).performClick();
		assertEquals(signup.getString(R.string.password_needed), ShadowToast.getTextOfLatestToast());
		fill(signup, R.id.signup_password, "builder2");
		signup.findViewById(R.id.signup_button).performClick();
		assertEquals(signup.getString(R.string.email_needed), ShadowToast.getTextOfLatestToast());

		fill(signup, R.id.signup_email, "bob@example.org");
		signup.findViewById(R.id.signup_button).performClick();
		// This toast carries the server's own error text rather than a string resource.
		waitFor(() -> "The username is taken".equals(ShadowToast.getTextOfLatestToast()));
		// A user id of -1 shows that the failed signup stored no account.
		assertEquals(-1, PreferencesStorage.getUserId());
	}
}
