/*
 * Fills one Image from a JSON object whose details sit under an "image" key. The uploader and
 * image ids come from the caller, not the response. Location and the three full-size URLs are
 * optional blocks. A parse failure becomes an APIException with the server's "error" message or a
 * generic one.
 */
package com.calretra.bdbdroid.data.response;

import com.calretra.bdbdroid.DayviewsApplication;
import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.data.APIException;
import com.calretra.bdbdroid.data.object.Image;

import org.json.JSONException;
import org.json.JSONObject;

public class ImageResponse {
	
	private Image image = new Image();
	
	/**
	 * Parses the JSON response.
	 * @param uploaderId The id of the uploader.
	 * @param imageId the image id.
	 * @param response The HTTP response from Dayviews.
	 * @throws APIException if the response could not be parsed properly.
	 */
	public void parseJSON(long uploaderId, long imageId, String response) throws APIException {
		
		try {
			JSONObject json = new JSONObject(response);

			JSONObject current = json.getJSONObject("image");
			// These ids are trusted from the arguments because the response does not supply them.
			image.setUploaderId(uploaderId);
			image.setImageId(imageId);
			image.setUploadedTimestamp(current.getLong("uploaded"));
			image.setUploadedToDateTimestamp(current.getLong("date"));
			image.setText(current.getString("text"));	
			image.setImageUrl(current.getString("image"));		
			image.setThumbnailUrl(current.getString("thumbnail"));	
			image.setDayviewsLink(current.getString("link"));	
			
			String longitude = null;
			String latitude = null;
			int accuracy = -1;
			
			if(!current.isNull("geodata")) {
				JSONObject geodata = current.getJSONObject("geodata");
				longitude = geodata.getDouble("geolong")+"";
				latitude = geodata.getDouble("geolat")+"";
				accuracy = geodata.getInt("accuracy");
			}
			
			// When "fullsize" is present, all three size keys are required; a missing one throws
			// and skips the coordinate step below.
			if(!current.isNull("fullsize")) {
				JSONObject fullSize = current.getJSONObject("fullsize");

				image.setImage720x480Url(fullSize.getString("720x480"));
				image.setImage1900x1000Url(fullSize.getString("1900x1000"));
				image.setImage1260x840Url(fullSize.getString("1260x840"));
			}
			
			// Coordinates are written after the full-size block, so a failure there leaves
			// latitude, longitude and accuracy at whatever Image held before.
			image.setLatitude(latitude);
			image.setLongitude(longitude);
			image.setAccuracy(accuracy);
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
	 * Returns the image.
	 * @return an image.
	 */
	public Image getImage() {
		// Never null, because the field is created at construction; after a failed parse it holds
		// only the fields set before the error.
		return image;
	}
}
