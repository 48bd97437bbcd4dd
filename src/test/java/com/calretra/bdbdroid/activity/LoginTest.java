/*
 * Covers the login flow against the test server. With no stored user, the launcher starts the
 * login activity and finishes itself. A correct login stores the user id and display name, then
 * opens the main screen and finishes. The second test checks the order of validation messages:
 * missing username, then missing password, then a failed sign-in reported once the server replies,
 * with the user id left at -1.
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
import com.calretra.bdbdroid.data.PreferencesStorage;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends ServerTestBase {

	@Test
	public void launcherWithoutUserOpensLoginAndLoginReachesMainScreen() throws Exception {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// No user is stored, so the launcher's first act is to start login instead of showing its
		// tiles.
		Intent next = shadowOf(main).getNextStartedActivity();
		assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(main.isFinishing());

		final LoginActivity login = Robolectric.buildActivity(LoginActivity.class, next).setup().get();
		((EditText) login.findViewById(R.id.login_username)).setText("alice");
		((EditText) login.findViewById(R.id.login_password)).setText("secret");
		login.findViewById(R.id.login_button).performClick();
		// The credentials are checked asynchronously, and the login activity finishes only on
		// success.
		waitFor(() -> login.isFinishing());

		assertEquals(MainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals(1, PreferencesStorage.getUserId());
		assertEquals("Alice", PreferencesStorage.getDisplayName());
	}

	@Test
	public void emptyFieldsAndWrongPasswordAreReported() throws Exception {
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// The empty-field checks toast right away, without a server call, so no wait is needed.
		login.findViewById(R.id.login_button).performClick();
		assertEquals(login.getString(R.string.username_needed), ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.login_username)).setText("alice");
		login.findViewById(R.id.login_button).performClick();
		assertEquals(login.getString(R.string.password_needed), ShadowToast.getTextOfLatestToast());

		((EditText) login.findViewById(R.id.login_password)).setText("wrong");
		login.findViewById(R.id.login_button).performClick();
		final String expected = login.getString(R.string.no_connection_or_invalid_creds);
		// A wrong password needs a server round trip, so the test polls for the toast. That toast
		// covers both a failed connection and invalid credentials.
		waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(-1, PreferencesStorage.getUserId());
	}
}
