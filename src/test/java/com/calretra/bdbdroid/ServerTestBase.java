package com.calretra.bdbdroid;

import static org.robolectric.Shadows.shadowOf;

import android.os.AsyncTask;
import android.os.Looper;

import com.calretra.bdbdroid.data.PreferencesStorage;

import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;
import java.util.concurrent.ThreadPoolExecutor;

import org.junit.After;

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

	/** A fetch still waiting at the end of a test would hold up the next test's tasks. */
	@After
	public void waitForBackgroundTasks() throws Exception {
		waitFor(() -> ((ThreadPoolExecutor) AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0);
	}

	/** Runs an API call off the main thread, as AQuery's sync calls need. */
	protected static <T> T api(Callable<T> call) throws Exception {
		FutureTask<T> task = new FutureTask<T>(call);
		new Thread(task).start();
		waitFor(task::isDone);
		return task.get();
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
