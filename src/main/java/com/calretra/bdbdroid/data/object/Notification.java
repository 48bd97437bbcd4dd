/*
 * Builds a push notification from an Android Bundle. Plain string extras are copied directly, and
 * the "aps" extra is parsed as JSON for the sound, localization key and localization arguments. A
 * JSONException is printed and swallowed, so fields read before the failure keep their values and
 * the rest stay null.
 */
package com.calretra.bdbdroid.data.object;

import android.os.Bundle;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Notification {
	
	private String commentid;
	private String diaryid;
	private String from;
	private String imageid;
	private String type;
	private String locKey;
	private String[] locArgs;
	private String sound;
	
	public Notification(Bundle bundle) {
		commentid = bundle.getString("commentid");
		// The diary id comes from the "diarykey" entry, not "diaryid".
		diaryid = bundle.getString("diarykey");
		from = bundle.getString("from");
		type = bundle.getString("type");
		
		JSONObject apsJO;
		try {
			apsJO = new JSONObject(bundle.getString("aps"));
			sound = apsJO.getString("sound");
			
			// If "sound" parsed but "alert" is absent, sound is set while locKey and locArgs
			// remain null.
			JSONObject alert = apsJO.getJSONObject("alert");
			locKey = alert.getString("loc-key");
			JSONArray locArgs = alert.getJSONArray("loc-args");
			ArrayList<String> locArgsAL = new ArrayList<String>();
			for(int i = 0 ; i < locArgs.length() ; i ++) {
				locArgsAL.add(locArgs.getString(i));
			}
			// Copies the collected arguments into an array sized exactly to the list.
			this.locArgs = locArgsAL.toArray(new String[locArgsAL.size()]);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public String getCommentid() {
		return commentid;
	}
	public String getDiaryid() {
		return diaryid;
	}
	public String getFrom() {
		return from;
	}
	public String getType() {
		return type;
	}
	public String getImageid() {
		return imageid;
	}
	public String getSound() {
		return sound;
	}
	public String[] getLocArgs() {
		return locArgs;
	}
	public String getLocKey() {
		return locKey;
	}
	
}
