/*
 * Reads a status reply holding four counters and stores them in PreferencesStorage. All four are
 * read before any is stored, so a malformed reply leaves the earlier counts in place.
 */
package com.calretra.bdbdroid.data.response;

import com.calretra.bdbdroid.DayviewsApplication;
import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.data.APIException;
import com.calretra.bdbdroid.data.PreferencesStorage;

import org.json.JSONException;
import org.json.JSONObject;

public class StatusResponse 
{
	public void parseJSON(String temp) throws APIException
	{
		try
		{			
			JSONObject object = new JSONObject(temp);
			
			int newPrivateMessages = object.getInt("newprivatemessages");
			int newComments = object.getInt("newcomments");
			int updatedFriends = object.getInt("updatedfriends");
			// Keys are matched case-sensitively, so this one must arrive as "updatedGroups" with a
			// capital G.
			int updatedGroups = object.getInt("updatedGroups");
			
			PreferencesStorage.setNewPrivateMessages(newPrivateMessages);
			PreferencesStorage.setNewComments(newComments);
			PreferencesStorage.setUpdatedFriends(updatedFriends);
			PreferencesStorage.setUpdatedGroups(updatedGroups);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			// The reply is parsed again to surface the server's "error" text if it has one.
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
}
