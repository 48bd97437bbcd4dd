/*
 * Checks a message-posting reply whose result sits one level down, in a "message" object. It
 * throws an APIException unless that object's "success" is positive.
 */
package com.calretra.bdbdroid.data.response;

import com.calretra.bdbdroid.DayviewsApplication;
import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.data.APIException;

import org.json.JSONException;
import org.json.JSONObject;

public class PostMessageResponse {
	public void parseJSON(String temp) throws APIException {
		try {
			JSONObject jsonObject = new JSONObject(temp);
			// A reply without a "message" object fails here and falls through to the "error"
			// lookup.
			JSONObject message = jsonObject.getJSONObject("message");
			int success = message.getInt("success");

			// A zero or negative value reuses the comment-failure text. For example,
			// {"message":{"success":0}} is rejected.
			if (success <= 0) {
				throw new APIException(DayviewsApplication.getContext()
						.getString(R.string.failed_to_post_comment));
			}
		} catch (JSONException e) {
			e.printStackTrace();
			try {
				JSONObject jsonObject = new JSONObject(temp);
				String error = jsonObject.getString("error");
				throw new APIException(error);
			} catch (JSONException e2) {
				e2.printStackTrace();
				throw new APIException(DayviewsApplication.getContext()
						.getString(R.string.problem_parsing_response_from_dayviews));
			}
		}
	}
}
