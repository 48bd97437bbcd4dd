/*
 * Reads a login reply and writes the account's identity and premium flag into PreferencesStorage.
 * All required fields are read before anything is stored.
 */
package com.calretra.bdbdroid.data.response;

import com.calretra.bdbdroid.DayviewsApplication;
import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.data.APIException;
import com.calretra.bdbdroid.data.PreferencesStorage;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginResponse 
{
	public void parseJSON(String temp) throws APIException
	{
		try
		{
			JSONObject object = new JSONObject(temp);
			
			String username = object.getString("username");
			String displayName = object.getString("displayname");
			String email = object.getString("email");
			// Any of these four keys missing sends control to the error fallback.
			long userId = object.getLong("userid");
			
			boolean premium = false;
			
			// A missing or unreadable "bdbhd" value means not premium
			try
			{
				// A numeric value above zero means premium. For example, 2 gives true, and 0 or a
				// negative number gives false.
				long test = object.getLong("bdbhd");
				if (test > 0)
				{
					premium = true;
				}
			}
			catch (Exception e)
			{
				
			}
			
			// Stores are reached only after every read succeeded, so a bad reply leaves the
			// earlier preferences untouched.
			PreferencesStorage.setUsername(username);
			PreferencesStorage.setDisplayName(displayName);
			PreferencesStorage.setEmail(email);
			PreferencesStorage.setUserId(userId);
			PreferencesStorage.setPremium(premium);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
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
