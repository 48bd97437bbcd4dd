/*
 * Parses a JSON array of images, each with optional location data, into a list of Image objects.
 * Every image is marked as seen. When "geodata" is absent or null, coordinates stay null and
 * accuracy is -1. A parse failure is turned into an APIException carrying either the server's
 * "error" message or a generic one.
 */
package com.calretra.bdbdroid.data.response;

import com.calretra.bdbdroid.DayviewsApplication;
import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.data.APIException;
import com.calretra.bdbdroid.data.object.Image;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeotaggedImagesResponse {
	
	private ArrayList<Image> imagesList = new ArrayList<Image>(30);
			
	/**
	 * Parses the JSON response.
	 * @param response The HTTP response from Dayviews.
	 * @throws APIException if the response could not be parsed properly.
	 */
	public void parseJSON(String response) throws APIException {
		
		try {
			JSONArray array = new JSONArray(response);
			int size = array.length();
			
			for(int i = 0 ; i < size ; i ++) {	
				Image image = new Image();
				JSONObject current = array.getJSONObject(i);
				image.setUploaderId(current.getLong("diaryid"));
				image.setImageId(current.getLong("imageid"));
				image.setUploadedTimestamp(current.getLong("uploaded"));
				image.setUploadedToDateTimestamp(current.getLong("date"));
				image.setText(current.getString("text"));	
				image.setImageUrl(current.getString("image"));
				image.setThumbnailUrl(current.getString("thumbnail"));
				// Every entry starts with zero unseen, whatever the server sends.
				image.setUnseen(0);
				image.setDayviewsLink(current.getString("link"));
			
				String longitude = null;
				String latitude = null;
				// These defaults mean "no location": null coordinates and accuracy -1.
				int accuracy = -1;
				
				if(!current.isNull("geodata")) {
					JSONObject geodata = current.getJSONObject("geodata");
					// Coordinates are stored as strings built from Double.toString, so 59.33
					// becomes "59.33", but 0.0001 becomes "1.0E-4".
					longitude = geodata.getDouble("geolong")+"";
					latitude = geodata.getDouble("geolat")+"";
					accuracy = geodata.getInt("accuracy");
				}
				
				// Set outside the geodata check, so images without location still get the null/-1
				// defaults written explicitly.
				image.setLatitude(latitude);
				image.setLongitude(longitude);
				image.setAccuracy(accuracy);
								
				imagesList.add(image);
			}
		}
		catch (JSONException jsonex) {
			jsonex.printStackTrace();
			// A response that is exactly "[]" (ignoring case and surrounding whitespace) raises
			// nothing here; images parsed before the failure remain in the list.
			if(!response.trim().equalsIgnoreCase("[]")) {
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

	/**
	 * Returns the list of geotagged images.
	 * @return list of geotagged images.
	 */
	public ArrayList<Image> getImagesList() {
		return imagesList;
	}
}
