/*
 * Reads a signup reply and, when "success" is exactly 1, stores the new user id together with the
 * credentials the caller signed up with. A value other than 1 is reported with the server's
 * "errmsg" text.
 */
package com.calretra.bdbdroid.data.response;

import com.calretra.bdbdroid.DayviewsApplication;
import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.data.APIException;
import com.calretra.bdbdroid.data.PreferencesStorage;

import org.json.JSONException;
import org.json.JSONObject;

public class SignupResponse {
	public void parseJSON(String temp, String username, String password)
			throws APIException {
		try {
			JSONObject jsonObject = new JSONObject(temp);

			// Only "success" is required. The opt reads fall back to 0 or "" when keys are
			// missing.
			int success = jsonObject.getInt("success");
			jsonObject.optInt("error");
			String errorMessage = jsonObject.optString("errmsg");
			long userId = jsonObject.optLong("userid");
			jsonObject.optString("username");

			// For example, 0 or 2 both fail, and the APIException carries "errmsg", or "" if it is
			// absent.
			if (success != 1) {
				throw new APIException(errorMessage);
			} else {
				PreferencesStorage.setUserId(userId);
				// The caller's arguments are stored, not any values echoed back in the reply.
				PreferencesStorage.setUsername(username);
				PreferencesStorage.setPassword(password);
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
