package com.calretra.bdbdroid;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.calretra.bdbdroid.data.PreferencesStorage;

import java.util.concurrent.Callable;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import apiserver.ApiServer;

/**
 * Starts the API server from stubs/ once per test JVM and points the app's API address at it
 * before API first loads.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
	static {
		if (System.getProperty("dayviews.api.url") == null) {
			try {
				System.setProperty("dayviews.api.url", ApiServer.start(0).url());
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		}
	}

	/** Signs in as a seeded user the way a successful login leaves it. */
	protected static void signIn(String username, String password, long id) {
		PreferencesStorage.setUsername(username);
		PreferencesStorage.setPassword(password);
		PreferencesStorage.setUserId(id);
	}

	/** Runs the main looper until the condition holds (AsyncTasks finish on background threads). */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(5);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}
