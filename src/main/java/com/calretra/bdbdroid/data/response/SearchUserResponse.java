/*
 * Turns a top-level JSON array of user records into User items for a search result list. A reply
 * that is not an array is read as an object carrying an "error" string.
 */
package com.calretra.bdbdroid.data.response;

import com.calretra.bdbdroid.DayviewsApplication;
import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.data.APIException;
import com.calretra.bdbdroid.data.object.User;
import com.calretra.bdbdroid.data.object.UserOrGroupItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SearchUserResponse 
{
	/**
	 * Typed as UserOrGroupItem, but parseJSON adds only User instances.
	 */
	private ArrayList<UserOrGroupItem> searchItems;
	
	public SearchUserResponse()
	{
		searchItems = new ArrayList<UserOrGroupItem>();
	}
	
	public void parseJSON(String temp) throws APIException
	{
		try
		{
			// An error reply is an object, not an array, so it fails here and is picked up by the
			// fallback below.
			JSONArray array = new JSONArray(temp);
			int size = array.length();
			for (int i=0; i<size; i++)
			{
				User user = new User();
				JSONObject item = array.getJSONObject(i);
				user.setId(item.getLong("userid"));
				user.setDisplayName(item.getString("displayname"));
				user.setUsername(item.getString("username"));
				user.setAvatarUrl(item.getString("avatar"));
				// When present and not null, "avatar_large" overrides "avatar", which is still
				// required.
				if (!item.isNull("avatar_large"))
				{
					user.setAvatarUrl(item.getString("avatar_large"));
				}
				searchItems.add(user);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			// Users added before a failure stay in searchItems, even though the call then throws.
			try 
			{
				JSONObject jsonObject = new JSONObject(temp);
				String error = jsonObject.getString("error");
				throw new APIException(error);
			} 
			catch (JSONException e2) 
			{
				e2.printStackTrace();
				throw new APIException(DayviewsApplication.getContext().getString(R.string.problem_parsing_response_from_dayviews));
			}
		}
	}
	
	public ArrayList<UserOrGroupItem> getSearchItems()
	{
		return searchItems;
	}
}
