/*
 * Copies the five push-notification flags from a settings reply into PreferencesStorage. All flags
 * are read first and then stored, so a reply missing any flag changes none of them.
 */
package com.calretra.bdbdroid.data.response;

import com.calretra.bdbdroid.DayviewsApplication;
import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.data.APIException;
import com.calretra.bdbdroid.data.PreferencesStorage;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsResponse
{
	public void parseJSON(String temp) throws APIException
	{
		try
		{
			JSONObject object = new JSONObject(temp);
			
			// getBoolean also accepts the strings "true" and "false". Anything else, or a missing
			// key, raises a JSONException.
			boolean pushAlert = object.getBoolean("pushalert");
			boolean pushSound = object.getBoolean("pushsound");
			boolean pushMessages = object.getBoolean("push_messages");
			boolean pushComments = object.getBoolean("push_comments");
			boolean pushNewImages = object.getBoolean("push_newimages");
			
			// Reached only once all five values are in hand.
			PreferencesStorage.setPushAlert(pushAlert);
			PreferencesStorage.setPushSound(pushSound);
			PreferencesStorage.setPushMessages(pushMessages);
			PreferencesStorage.setPushComments(pushComments);
			PreferencesStorage.setPushNewImages(pushNewImages);
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			// The server "error" text is preferred, and the generic parsing message is used
			// otherwise.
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
