/*
 * Turns a JSON reply holding an "images" array into Image objects for one uploader and appends
 * them to a list that the getter exposes. Each element must carry every required field. Location
 * fields are filled only when "geodata" is present. A reply that cannot be read is turned into an
 * APIException that carries the server's "error" text when there is one.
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

public class ImagesResponse {
	/**
	 * Appended to by each parseJSON call and never cleared, so parsing twice on one instance
	 * accumulates both batches.
	 */
	private ArrayList<Image> imagesList;

	public ImagesResponse() {
		imagesList = new ArrayList<Image>(30);
	}

	/**
	 * The id is not read from the JSON; it is stamped on every image as the uploader.
	 */
	public void parseJSON(long id, String temp, boolean markAllAsSeen)
			throws APIException {
		try {
			JSONObject jsonObject = new JSONObject(temp);
			JSONArray JSONImages = jsonObject.getJSONArray("images");
			int size = JSONImages.length();
			for (int i = 0; i < size; i++) {
				Image image = new Image();
				JSONObject jsonImage = JSONImages.getJSONObject(i);
				image.setUploaderId(id);
				image.setImageId(jsonImage.getLong("id"));
				image.setUploadedTimestamp(jsonImage.getLong("uploaded"));
				image.setUploadedToDateTimestamp(jsonImage.getLong("date"));
				image.setText(jsonImage.getString("text"));
				image.setImageUrl(jsonImage.getString("image"));
				image.setThumbnailUrl(jsonImage.getString("thumbnail"));
				// When markAllAsSeen is set, "unseen" is not read at all, so it may be absent.
				if (!markAllAsSeen) {
					image.setUnseen(jsonImage.getInt("unseen"));
				} else {
					image.setUnseen(0);
				}
				image.setDayviewsLink(jsonImage.getString("link"));
				String longitude = null;
				String latitude = null;
				// The sentinels stay null, null and -1 when "geodata" is missing or JSON null.
				int accuracy = -1;
				if (!jsonImage.isNull("geodata")) {
					JSONObject geodata = jsonImage.getJSONObject("geodata");
					// The double is turned into its decimal text, so 59.5 becomes "59.5".
					longitude = geodata.getDouble("geolong") + "";
					latitude = geodata.getDouble("geolat") + "";
					accuracy = geodata.getInt("accuracy");
				}
				image.setLatitude(latitude);
				image.setLongitude(longitude);
				image.setAccuracy(accuracy);
				imagesList.add(image);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// A bare "[]" reply counts as no images and returns quietly with nothing added. Any
			// other failure is retried as an object carrying an "error" string, and otherwise gets
			// the generic parsing message.
			if (!temp.trim().equalsIgnoreCase("[]")) {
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
	
	public ArrayList<Image> getImagesList() {
		return imagesList;
	}
}
