package com.calretra.bdbdroid.data.response;

import com.calretra.bdbdroid.DayviewsApplication;
import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.data.APIException;

import org.json.JSONException;
import org.json.JSONObject;

public class DeleteCommentResponse {
	
	/**
	 * Parses the JSON response.
	 * @param response The HTTP response from Dayviews.
	 * @throws APIException if the response could not be parsed properly.
	 */
	public void parseJSON(String response) throws APIException {
		
		try {
			JSONObject json = new JSONObject(response);
			
			// A success value of zero or below is a failure. A missing "success" key falls through
			// to the "error" lookup.
			int success = json.getInt("success");
			if(success > 0) {
			} else {
				throw new APIException(DayviewsApplication.getContext().getString(R.string.failed_to_delete_comment));
			}
		}
		catch (JSONException jsonex) {
			jsonex.printStackTrace();
			// The error text from the server is preferred. The generic message is used only when
			// there is no "error" key either.
			try {
				JSONObject json = new JSONObject(response);
				String error = json.getString("error");
				throw new APIException(error);
			} catch (JSONException jsonex2) {
				jsonex2.printStackTrace();
				throw new APIException(DayviewsApplication.getContext().getString(R.string.problem_parsing_response_from_dayviews));
			}
		}
	}
}
