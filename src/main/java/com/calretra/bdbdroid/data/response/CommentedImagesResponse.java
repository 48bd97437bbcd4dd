package com.calretra.bdbdroid.data.response;

import com.calretra.bdbdroid.DayviewsApplication;
import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.data.APIException;
import com.calretra.bdbdroid.data.object.Image;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentedImagesResponse {
	
	private ArrayList<Image> imagesList = new ArrayList<Image>(30);
	
	/**
	 * Parses the JSON response.
	 * @param response The HTTP response from Dayviews.
	 * @throws APIException if the response could not be parsed properly.
	 */
	public void parseJSON(String response) throws APIException {
		
		// An array is expected. If it fails to parse, the text is read again as an object carrying
		// an "error" message.
		try {
			JSONArray array = new JSONArray(response);
			int size = array.length();
			
			for(int i = 0 ; i < size ; i ++) {	
				Image image = new Image();
				JSONObject current = array.getJSONObject(i);
				image.setUploaderId(current.getLong("diaryid"));
				image.setImageId(current.getLong("imageid"));	
				image.setImageUrl(current.getString("image"));
				image.setThumbnailUrl(current.getString("thumbnail"));
				image.setUnseenComments(current.getInt("numunseen"));
				imagesList.add(image);
			}
		}
		catch (JSONException jsonex) {
			jsonex.printStackTrace();
			// A bare "[]" after a failure is treated as an empty result and no exception is
			// thrown. Images parsed before a failure stay in the list.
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
	 * Returns the list of images with commented images.
	 * @return A list of images with commented images.
	 */
	public ArrayList<Image> getImagesList() {
		// Returns the live list, so calling parseJSON again appends to it.
		return imagesList;
	}
}
