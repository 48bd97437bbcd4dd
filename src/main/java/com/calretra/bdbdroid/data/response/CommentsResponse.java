/*
 * Turns a JSON array of comments into one flat list. Each top-level comment is followed directly
 * by its "discussion" replies, and each reply carries its parent's id. If parsing throws, the
 * response is re-read as an object with an "error" field, and that message is raised as an
 * APIException. Otherwise a generic parsing message is raised. Comments added before a failing
 * element stay in the list. Repeated calls append to the same list.
 */
package com.calretra.bdbdroid.data.response;

import com.calretra.bdbdroid.DayviewsApplication;
import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.data.APIException;
import com.calretra.bdbdroid.data.object.Comment;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CommentsResponse {

	private ArrayList<Comment> commentsList = new ArrayList<Comment>();
	
	/**
	 * Parses the JSON response.
	 * @param response The HTTP response from Dayviews.
	 * @throws APIException if the response could not be parsed properly.
	 */
	public void parseJSON(String response) throws APIException {
		
		try {
			JSONArray currentArray = new JSONArray(response);
			
			int size = currentArray.length();
			
			for(int i = 0 ; i < size ; i ++) {
				JSONObject currentObject = currentArray.getJSONObject(i);
					
				Comment comment = new Comment();
				comment.setCommentId(currentObject.getLong("commentid"));
				comment.setText(currentObject.getString("text"));
				comment.setUserId(currentObject.getLong("userid"));
				comment.setTime(currentObject.getLong("time"));
				comment.setDisplayName(currentObject.getString("displayname"));
				// The small "avatar" is required; "avatar_large" replaces it when the key is
				// present and not JSON null.
				comment.setAvatarUrl(currentObject.getString("avatar"));
				
				// optional
				if(!currentObject.isNull("avatar_large")) {
					comment.setAvatarUrl(currentObject.getString("avatar_large"));
				}
				
				// Any non-null "unseen" value, including false or 0, marks the comment unseen;
				// only a missing or null key leaves it seen.
				if(!currentObject.isNull("unseen")) {
					comment.setUnseen(true);
				} else {
					comment.setUnseen(false);
				}
				// The parent is added before its replies, so the order is parent, reply 1, reply
				// 2, then the next parent.
				commentsList.add(comment);
				
				if(!currentObject.isNull("discussion")) {
					JSONArray discussion = currentObject.getJSONArray("discussion");
					int discussionSize = discussion.length();
					for(int x = 0 ; x < discussionSize ; x ++) {
						JSONObject discussionCurrentObject = discussion.getJSONObject(x);
						
						Comment discussionComment = new Comment();
						// Links the reply to the top-level comment just parsed; replies are not
						// searched for deeper nesting.
						discussionComment.setParentCommentId(comment.getCommentId());
						discussionComment.setCommentId(discussionCurrentObject.getLong("commentid"));
						discussionComment.setText(discussionCurrentObject.getString("text"));
						discussionComment.setUserId(discussionCurrentObject.getLong("userid"));
						discussionComment.setTime(discussionCurrentObject.getLong("time"));
						discussionComment.setDisplayName(discussionCurrentObject.getString("displayname"));
						discussionComment.setAvatarUrl(discussionCurrentObject.getString("avatar"));
						
						// optional
						if(!discussionCurrentObject.isNull("avatar_large")) {
							discussionComment.setAvatarUrl(discussionCurrentObject.getString("avatar_large"));
						}
						
						if(!discussionCurrentObject.isNull("unseen")) {
							discussionComment.setUnseen(true);
						} else {
							discussionComment.setUnseen(false);
						}
						commentsList.add(discussionComment);
					}
				}
			}
		}
		catch (JSONException jsonex) {
			jsonex.printStackTrace();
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
	 * Returns the list of comments.
	 * @return A list of comments.
	 */
	public ArrayList<Comment> getCommentsList() {
		// Returns the internal list itself, so callers share and can modify it.
		return commentsList;
	}
}
