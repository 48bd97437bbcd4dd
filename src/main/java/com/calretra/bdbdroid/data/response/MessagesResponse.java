/*
 * Reads a JSON object holding a message list under "message" or under "history" into Message
 * objects in a list. Parsing runs in two phases. The first picks the array, or reports a server
 * error, or returns quietly when there is nothing. The second converts each entry. Entries are
 * appended, so repeated calls accumulate.
 */
package com.calretra.bdbdroid.data.response;

import com.calretra.bdbdroid.DayviewsApplication;
import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.data.APIException;
import com.calretra.bdbdroid.data.object.Message;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MessagesResponse 
{
	/**
	 * Empty until parseJSON succeeds on at least one entry.
	 */
	private ArrayList<Message> messagesList;
	
	public MessagesResponse()
	{
		messagesList = new ArrayList<Message>();
	}
	
	public void parseJSON(String temp) throws APIException
	{
		JSONArray messages;
		try 
		{
			JSONObject jsonObject = new JSONObject(temp);

			// Keys are checked in order, so "message" wins over "history", and both win over
			// "error". An object with none of them leaves the list empty.
			if (!jsonObject.isNull("message"))
			{
				messages = jsonObject.getJSONArray("message");
			}
			else if (!jsonObject.isNull("history"))
			{
				messages = jsonObject.getJSONArray("history");
			}
			else if (!jsonObject.isNull("error"))
			{
				throw new APIException(jsonObject.getString("error"));
			}
			else
			{
				return;
			}
		} 
		catch (JSONException e) 
		{
			// A response that isn't a usable JSON object gets a generic error, unless it is empty
			if (!temp.trim().equalsIgnoreCase("[]"))
			{
				e.printStackTrace();
				throw new APIException(DayviewsApplication.getContext().getString(R.string.problem_parsing_response_from_dayviews));
			}
			// Only the literal "[]" gets here, and it counts as no messages.
			return;
		}
		
		// messages is always assigned here, because every other path above returned or threw.
		try
		{
			int size = messages.length();
			for (int i=0; i<size; i++)
			{
				JSONObject message = messages.getJSONObject(i);
				Message newMessage = new Message();
								
				newMessage.setMessageId(message.getLong("id"));
				newMessage.setUserId(message.getLong("senderid"));
				newMessage.setTimePosted(message.getLong("time"));
				newMessage.setDisplayName(message.getString("displayname"));
				newMessage.setAvatarUrl(message.getString("avatar"));
				newMessage.setMessage(message.getString("message"));
				newMessage.setUsername(message.getString("username"));
												
				// The large avatar replaces the small one only when it is present and not null.
				if (!message.isNull("avatar_large"))
				{
					newMessage.setAvatarUrl(message.getString("avatar_large"));
				}
				
				// Any non-null "unseen" value marks the message unseen. Even "unseen": 0 gives
				// true, because only presence is tested.
				if (!message.isNull("unseen"))
				{
					newMessage.setUnseen(true);
				}
				else
				{
					newMessage.setUnseen(false);
				}
				
				messagesList.add(newMessage);
			}
		}
		catch (JSONException e)
		{
			e.printStackTrace();
			// For a bad entry, an "error" string in the reply is used first, and the generic
			// message is used otherwise.
			if (!temp.trim().equalsIgnoreCase("[]"))
			{
				try 
				{
					JSONObject jsonObject = new JSONObject(temp);
					String error = jsonObject.getString("error");
					throw new APIException(error);
				} 
				catch (JSONException e3) 
				{
					e3.printStackTrace();
					throw new APIException(DayviewsApplication.getContext().getString(R.string.problem_parsing_response_from_dayviews));
				}
			}
		}
	}
	
	public ArrayList<Message> getMessagesList() 
	{
		return messagesList;
	}
}
