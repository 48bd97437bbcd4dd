package com.calretra.bdbdroid.data.response;

import com.calretra.bdbdroid.DayviewsApplication;
import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.data.APIException;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageUploadResponse {
	
	private long imageId;
	
	/**
	 * Parses the JSON response.
	 * @param response The HTTP response from Dayviews.
	 * @throws APIException if the response could not be parsed properly.
	 */
	public void parseJSON(String response) throws APIException {
		
		try {
			JSONObject json = new JSONObject(response);

			imageId = json.getLong("imageid");
			// An id of zero or below counts as a failed upload. imageId keeps that value even
			// after the exception is thrown.
			if(imageId > 0) {
				//successfully uploaded
			} else {
				throw new APIException(DayviewsApplication.getContext().getString(R.string.failed_to_upload_image));
			}
		}
		catch (JSONException jsonex) {
			jsonex.printStackTrace();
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
	
	/**
	 * Returns the id of the uploaded image.
	 * @return The id of the image that was uploaded.
	 */
	public long getImageId() {
		return imageId;
	}
}
