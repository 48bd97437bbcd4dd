package com.calretra.bdbdroid.data.response;

import com.calretra.bdbdroid.DayviewsApplication;
import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.data.APIException;
import com.calretra.bdbdroid.data.object.User;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FriendsResponse {
	
	/**
	 * These values are both the loop index and the user type stored on each User, so they must
	 * stay 0 and 1.
	 */
	private static final int FRIEND = 0;
	private static final int FOLLOWING = 1;
	
	private ArrayList<User> friends = new ArrayList<User>();
	private ArrayList<User> following = new ArrayList<User>();
	
	/**
	 * Parses the JSON response.
	 * @param response The HTTP response from Dayviews.
	 * @param markAllAsSeen If true, all new items of all friends will be marked as seen.
	 * @throws APIException if the response could not be parsed properly.
	 */
	public void parseJSON(String response, boolean markAllAsSeen) throws APIException {
		
		try {
			JSONObject json = new JSONObject(response);
			JSONArray currentArray = null;
			// Both "friends" and "following" are required. A missing one fails the whole parse,
			// though users already added stay in the lists.
			for(int x = 0 ; x < 2 ; x ++) {

				if(x == FRIEND) {
					currentArray = json.getJSONArray("friends");
				} else if(x == FOLLOWING) {
					currentArray = json.getJSONArray("following");
				}
					
				int size = currentArray.length();
					
				for(int i = 0 ; i < size ; i ++) {
						
					User currentUser = new User();
						
					JSONObject currentObject = currentArray.getJSONObject(i);
					currentUser.setUserType(x);
					currentUser.setId(currentObject.getLong("id"));
					currentUser.setUsername(currentObject.getString("username"));
					currentUser.setDisplayName(currentObject.getString("displayname"));
					currentUser.setName(currentObject.getString("name"));
					currentUser.setAvatarUrl(currentObject.getString("avatar"));
					// With markAllAsSeen set, "unseenimages" is never read, so it may be missing.
					if(!markAllAsSeen) {
						currentUser.setNewItems(currentObject.getInt("unseenimages"));
					} else {
						currentUser.setNewItems(0);
					}
					currentUser.setDayviewsLink(currentObject.getString("link"));
						
					// optional
					if(!currentObject.isNull("avatar_large")) {
						currentUser.setAvatarUrl(currentObject.getString("avatar_large"));
					}

					if(x == FRIEND) {
						friends.add(currentUser);
					} else if(x == FOLLOWING) {
						following.add(currentUser);
					}
				}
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
	 * Returns the list of friends.
	 * @return A list of friends.
	 */
	public ArrayList<User> getFriends() {
		return friends;
	}
	
	/**
	 * Returns the list of users that this user are following.
	 * @return A list of following users.
	 */
	public ArrayList<User> getFollowing() {
		return following;
	}
}
