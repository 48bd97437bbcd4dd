/*
 * Runs every response parser against the same bad bodies to check its error handling. A JSON
 * object with an "error" key must raise APIException carrying the server's text. A body that is
 * not the JSON the parser expects must raise it with the app's
 * problem_parsing_response_from_dayviews string. Object parsers also reject "[]", while list
 * parsers must turn it into an empty list.
 */
package com.calretra.bdbdroid.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.data.response.*;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ResponseParsersTest {

	/**
	 * Lets object and list parsers be driven the same way; object parsers return null because only
	 * the exception matters for them.
	 */
	interface Parser {
		List<?> parse(String body) throws APIException;
	}

	/**
	 * Passes only if parsing throws APIException with exactly this message; the body labels the
	 * assertion so a failure names the input.
	 */
	static void assertFails(Parser p, String body, String message) {
		try {
			p.parse(body);
			fail("no APIException for " + body);
		} catch (APIException e) {
			assertEquals(body, message, e.getMessage());
		}
	}

	@Test
	public void errorBodiesGiveTheServerTextAndUnreadableBodiesTheParsingProblem() throws Exception {
		String problem = RuntimeEnvironment.getApplication().getString(R.string.problem_parsing_response_from_dayviews);
		// The extra arguments stay fixed; only the body differs between calls.
		Parser[] objectParsers = {
			s -> { new DeleteCommentResponse().parseJSON(s); return null; },
			s -> { new DeleteImageResponse().parseJSON(s); return null; },
			s -> { new FriendsResponse().parseJSON(s, false); return null; },
			s -> { new ImageResponse().parseJSON(1, 100, s); return null; },
			s -> { new ImageUploadResponse().parseJSON(s); return null; },
			s -> { new InfoResponse().parseJSON(s); return null; },
			s -> { new LoginResponse().parseJSON(s); return null; },
			s -> { new PostCommentResponse().parseJSON(s); return null; },
			s -> { new PostMessageResponse().parseJSON(s); return null; },
			s -> { new SettingsResponse().parseJSON(s); return null; },
			s -> { new SignupResponse().parseJSON(s, "eve", "pw"); return null; },
			s -> { new StatusResponse().parseJSON(s); return null; },
		};
		for (Parser p : objectParsers) {
			assertFails(p, "{\"error\":\"Image gone\"}", "Image gone");
			// An array where an object is expected counts as unreadable, not as an empty answer.
			assertFails(p, "[]", problem);
			assertFails(p, "<html>Bad gateway</html>", problem);
		}

		// list parsers take "[]" as an empty result
		Parser[] listParsers = {
			s -> { CommentedImagesResponse r = new CommentedImagesResponse(); r.parseJSON(s); return r.getImagesList(); },
			s -> { CommentsResponse r = new CommentsResponse(); r.parseJSON(s); return r.getCommentsList(); },
			s -> { GeotaggedImagesResponse r = new GeotaggedImagesResponse(); r.parseJSON(s); return r.getImagesList(); },
			s -> { GroupsResponse r = new GroupsResponse(); r.parseJSON(s, false); return r.getGroups(); },
			s -> { SearchUserResponse r = new SearchUserResponse(); r.parseJSON(s); return r.getSearchItems(); },
			s -> { ImagesResponse r = new ImagesResponse(); r.parseJSON(1, s, false); return r.getImagesList(); },
			s -> { MessagesResponse r = new MessagesResponse(); r.parseJSON(s); return r.getMessagesList(); },
		};
		for (int i = 0; i < listParsers.length; i++) {
			Parser p = listParsers[i];
			// List parsers hand back their list so "[]" can be checked for giving zero items
			// rather than an error.
			assertTrue(p.parse("[]").isEmpty());
			assertFails(p, "<html>Bad gateway</html>", problem);
			// MessagesResponse (last) reads only "message"/"history" from an object
			if (i < listParsers.length - 1) {
				assertFails(p, "{\"error\":\"Image gone\"}", "Image gone");
			}
		}
	}
}
