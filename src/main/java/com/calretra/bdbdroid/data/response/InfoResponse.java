/*
 * Fills one UserOrGroupInfo from a flat JSON object describing a user or group and exposes it
 * through the getter. Every key read with a plain getter is required, so any missing or mistyped
 * one aborts the parse. The same "error" fallback as the other replies applies.
 */
package com.calretra.bdbdroid.data.response;

import com.calretra.bdbdroid.DayviewsApplication;
import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.data.APIException;
import com.calretra.bdbdroid.data.object.UserOrGroupInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class InfoResponse 
{
	/**
	 * Created in the constructor, so the getter never returns null, even if parsing fails partway.
	 */
	private UserOrGroupInfo info;
	
	public InfoResponse()
	{
		info = new UserOrGroupInfo();
	}
	
	public void parseJSON(String temp) throws APIException
	{
		try
		{
			// USER/GROUP INFO
			JSONObject object = new JSONObject(temp);
			
			info.setAge(object.getInt("age"));
			info.setAvatarUrl(object.getString("avatar"));
			// "avatar" is still required, but a non-null "avatar_large" replaces it, so the larger
			// picture wins when both are sent.
			if (!object.isNull("avatar_large"))
			{
				info.setAvatarUrl(object.getString("avatar_large"));
			}			
			info.setPremium(object.getBoolean("bdbhd"));
			info.setCity(object.getString("city"));
			info.setCountryCode(object.getString("countrycode"));
			info.setDisplayName(object.getString("displayname"));
			info.setDistrict(object.getString("district"));
			info.setGender(object.getString("gender"));
			// "isfriend" and "iswatching" are read as ints, not booleans.
			info.setFriend(object.getInt("isfriend"));
			info.setWatching(object.getInt("iswatching"));
			info.setName(object.getString("name"));
			info.setUsername(object.getString("username"));
		}
		catch (JSONException e)
		{
			// Fields set before the failing key stay on info, even though an APIException follows.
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
	
	public UserOrGroupInfo getUserOrGroupInfo()
	{
		return info;
	}
}
