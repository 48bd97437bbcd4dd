package com.calretra.bdbdroid.data.response;

import com.calretra.bdbdroid.DayviewsApplication;
import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.data.APIException;
import com.calretra.bdbdroid.data.object.Group;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GroupsResponse {
	
	private ArrayList<Group> groups = new ArrayList<Group>();
	
	/**
	 * Parses the JSON response.
	 * @param response The HTTP response from Dayviews.
	 * @param markAllAsSeen If true, all new items of all groups will be marked as seen.
	 * @throws APIException if the response could not be parsed properly.
	 */
	public void parseJSON(String response, boolean markAllAsSeen) throws APIException {
		
		try {
			// Unlike some other list parsers, this one has no "[]" exception, because an empty
			// array parses without error.
			JSONArray currentArray = new JSONArray(response);
			
			int size = currentArray.length();
			
			for(int i = 0 ; i < size ; i ++) {
						
				Group currentGroup = new Group();
						
				JSONObject currentObject = currentArray.getJSONObject(i);
				currentGroup.setId(currentObject.getLong("groupid"));
				// With markAllAsSeen set, "newImages" is never read and every group gets 0, which
				// also affects how groups sort.
				if(!markAllAsSeen) {
					currentGroup.setNewItems(currentObject.getInt("newImages"));
				} else {
					currentGroup.setNewItems(0);
				}
				currentGroup.setAvatarUrl(currentObject.getString("avatar"));
				
				// optional
				if(!currentObject.isNull("avatar_large")) {
					currentGroup.setAvatarUrl(currentObject.getString("avatar_large"));
				}

				currentGroup.setDisplayName(currentObject.getString("name"));
				currentGroup.setNumberOfMembers(currentObject.getInt("numMembers"));
				currentGroup.setImagesPerWeek(currentObject.getInt("imagesPerWeek"));
				currentGroup.setImagesPerDay(currentObject.getInt("imagesPerDay"));
				currentGroup.setAllowedToUpload(currentObject.getBoolean("allowedToUpload"));
											
				groups.add(currentGroup);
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
	 * Returns the groups that this user is in.
	 * @return A list of groups.
	 */
	public ArrayList<Group> getGroups() {
		return groups;
	}
}
