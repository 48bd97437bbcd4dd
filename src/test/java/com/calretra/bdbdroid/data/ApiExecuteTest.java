/*
 * Checks how API.execute turns server replies into results. On success it returns the body. A
 * missing resource, an unreachable server and a rejected login each give an APIException with a
 * fixed message. The base URL comes from a system property that points at the test server.
 */
package com.calretra.bdbdroid.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calretra.bdbdroid.ServerTestBase;
import com.calretra.bdbdroid.data.API.RequestType;

import java.net.ServerSocket;
import java.util.concurrent.ExecutionException;

import org.junit.Test;

public class ApiExecuteTest extends ServerTestBase {

	static final String BASE = System.getProperty("dayviews.api.url");

	/** API.execute blocks, so it runs off the main thread while the looper is idled. */
	static String execute(String url) throws Exception {
		try {
			return api(() -> API.getInstance().execute(url, null, RequestType.USER));
		} catch (ExecutionException e) {
			// api wraps failures in ExecutionException; rethrowing the cause lets callers catch
			// APIException directly.
			throw (Exception) e.getCause();
		}
	}

	static void assertFails(String url, String message) throws Exception {
		try {
			execute(url);
			// fail throws an AssertionError, which the APIException catch below lets pass.
			fail("no APIException for " + url);
		} catch (APIException e) {
			assertEquals(message, e.getMessage());
		}
	}

	@Test
	public void statusCodesMapToMessagesAndSuccessReturnsTheBody() throws Exception {
		String login = BASE + "login_status.json" + API.API_KEY_ADDITION;
		signIn("alice", "secret", 1);
		assertTrue(execute(login).contains("\"username\":\"alice\""));
		assertFails(BASE + "users/999/info.json" + API.API_KEY_ADDITION, "Not found");

		int port;
		// Binding to port 0 picks a free port, and closing the socket at once leaves nothing
		// listening there, so a connection to it is refused.
		try (ServerSocket s = new ServerSocket(0)) {
			port = s.getLocalPort();
		}
		// Only the first :port/ in the base URL is replaced, which keeps the host and the path.
		assertFails(BASE.replaceFirst(":\\d+/", ":" + port + "/") + "login_status.json" + API.API_KEY_ADDITION, "Could not connect to Dayviews");

		// Signing in again with a wrong password makes the same login request fail authorization.
		signIn("alice", "wrong", 1);
		assertFails(login, "Not authorized");
	}
}
