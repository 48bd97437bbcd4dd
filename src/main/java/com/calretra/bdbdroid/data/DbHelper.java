/*
 * Reads and writes the friends, groups and images tables of the app's content provider through a
 * ContentResolver, turning rows into User, Group and Image objects and back. The bulk loaders
 * clear a table, then insert every item of a list on an AsyncTask, so they return before the rows
 * exist. Unseen tracking spans two levels: marking an image seen sets its unseen flag to 0, then
 * decrements the owning friend's or group's counter. When that counter drops from positive to
 * zero, the matching updated-friends or updated-groups count in PreferencesStorage is lowered by
 * one, so these steps must go through the set...AsSeen methods to stay in step.
 */
package com.calretra.bdbdroid.data;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.os.AsyncTask;

import com.calretra.bdbdroid.data.DayviewsContentProvider.FriendsHelper;
import com.calretra.bdbdroid.data.DayviewsContentProvider.GroupsHelper;
import com.calretra.bdbdroid.data.DayviewsContentProvider.ImagesHelper;
import com.calretra.bdbdroid.data.object.Group;
import com.calretra.bdbdroid.data.object.Image;
import com.calretra.bdbdroid.data.object.User;

import java.util.ArrayList;

public class DbHelper {

	/**
	 * Created eagerly when the class loads; the class holds no fields of its own, so every
	 * getInstance caller shares this one object.
	 */
	private static final DbHelper instance = new DbHelper();
	
	public static DbHelper getInstance() {
		
		return instance;
		
	}
	
	
	/**
	 * Empties all three tables but leaves the PreferencesStorage updated counts as they are.
	 */
	public void deleteAll (ContentResolver contentResolver) {
		
		contentResolver.delete(FriendsHelper.CONTENT_URI, null, null);
		contentResolver.delete(GroupsHelper.CONTENT_URI, null, null);
		contentResolver.delete(ImagesHelper.CONTENT_URI, null, null);
		
	}

	public void deleteAllUserImages (ContentResolver contentResolver, long userid) {
		
		// The id is quoted, so the provider compares it as text against the userid column.
		contentResolver.delete(ImagesHelper.CONTENT_URI, "userid='" +userid + "'", null);
		
	}
	
	
	/**
	 * An offset of 0 is read as the first page of a user's images: that user's stored images are
	 * cleared before inserting. Any other offset appends to what is already stored.
	 */
	public void addImagesFromList (final ContentResolver contentResolver, final ArrayList<Image> imagesList, final long userid, final int offset) {
		
		new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) {
				
				if (offset == 0) DbHelper.getInstance().deleteAllUserImages(contentResolver, userid);
				
				// ArrayList.clone is a shallow copy, so the loop walks a list that is unaffected
				// if the caller adds or removes entries after this call returns; the Image objects
				// themselves are shared.
				@SuppressWarnings("unchecked")
				ArrayList<Image> newList = (ArrayList<Image>) imagesList.clone();
				
				for (Image i : newList) {
					
					// Each image is inserted through the synchronized addImage, so inserts from
					// overlapping tasks do not interleave on this object.
					DbHelper.getInstance().addImage(contentResolver, i);
					
				}
				
				return null;
			}	
		}.execute();
		
		
	}
	
	
	/**
	 * The unseen check comes first so that an image already seen does not lower the friend's
	 * counter a second time.
	 */
	public void setFriendImageAsSeen (ContentResolver contentResolver, long friendUid, long imageId) {
		
		// First check if image isn't set as seen
		
		if (isFriendImageUnseen(contentResolver, imageId)) {
			
			// mark image as seen
			
			ContentValues contentValue = new ContentValues();
			contentValue.put("unseen", 0);
			contentResolver.update(ImagesHelper.CONTENT_URI, contentValue, "imageid = '" +imageId + "'", null);
			// Runs only after the image row has been updated, so the counter and the flag change
			// together for each newly seen image.
			getInstance().decreaseFriendUnseenNumber(contentResolver, friendUid);
			
		}
		
	}
	
	
	/**
	 * Reads the stored count and writes back one less, never below zero. Example: 3 becomes 2 with
	 * no preference change; 1 becomes 0 and the updated-friends count drops by one; 0 stays 0 and
	 * the preference is left alone.
	 */
	public void decreaseFriendUnseenNumber (ContentResolver contentResolver, long friendId) {
		
		int number = getInstance().getFriendUnseenImages(contentResolver, friendId);  // get number from database
		int value = 0;
		
		if (number != 0) value = number-1;
		
		getInstance().setFriendUnseenNumber(contentResolver, friendId, value);
		
		// Requiring number > 0 keeps a counter that was already zero from lowering the preference
		// count again.
		if (number > 0 && value == 0) {  // Will go to zero, decrease updated items count in preferences
			
			PreferencesStorage.setUpdatedFriends(PreferencesStorage.getUpdatedFriends()-1);
			
		}
		
		
	}
	
	/**
	 * Returns the unseen_images_count of the first row with this userid, or 0 when the cursor is
	 * null or has no rows.
	 */
	public int getFriendUnseenImages (ContentResolver contentResolver, long friendId) {

			int returnValue = 0;

			String[] projection = {"unseen_images_count"};

			Cursor cur = contentResolver.query(FriendsHelper.CONTENT_URI, projection, "userid='" +friendId + "'", null, null);

			if (cur != null && cur.moveToNext()) {
				
				int index = cur.getColumnIndex("unseen_images_count");
				
				returnValue = cur.getInt(index);

			}

			if (cur != null) cur.close();

			return returnValue;

	}
	
	/**
	 * Looks up the image by imageid alone, whatever its owner, and reports true only for a stored
	 * unseen value above 0; a missing row or null cursor gives false.
	 */
	public boolean isFriendImageUnseen (ContentResolver contentResolver, long imageId) {
		
		boolean returnValue = false;

		String[] projection = {"unseen"};

		Cursor cur = contentResolver.query(ImagesHelper.CONTENT_URI, projection, "imageid='" +imageId + "'", null, null);

		if (cur != null && cur.moveToNext()) {
			
			int unseen = cur.getInt(cur.getColumnIndex("unseen"));
			
			if (unseen > 0) returnValue = true;
			else returnValue = false;

		}

		if (cur != null) cur.close();

		return returnValue;
		
	}
	
	/**
	 * Overwrites new_images for rows whose groupid matches; if no row matches, nothing changes.
	 */
	public void setGroupUnseenNumber (ContentResolver contentResolver, long groupId, int number) {
		
		ContentValues updateValue = new ContentValues();
		updateValue.put("new_images", number);

		contentResolver.update(GroupsHelper.CONTENT_URI, updateValue, "groupid = '" +groupId + "'", null);
		
		
	}
	
	/**
	 * Same flow as setFriendImageAsSeen, but the decremented counter is the group's new_images
	 * column.
	 */
	public void setGroupImageAsSeen (ContentResolver contentResolver, long groupId, long imageId) {
		
		// First check if image isn't set as seen
		
		if (isGroupImageUnseen(contentResolver, imageId)) {
			
			// mark image as seen
			
			ContentValues contentValue = new ContentValues();
			contentValue.put("unseen", 0);
			contentResolver.update(ImagesHelper.CONTENT_URI, contentValue, "imageid = '" +imageId + "'", null);
			getInstance().decreaseGroupUnseenNumber(contentResolver, groupId);
			
		}
		
	}
	
	
	/**
	 * Example: new_images 1 becomes 0 and the updated-groups preference drops by one; 0 stays 0
	 * without touching the preference.
	 */
	public void decreaseGroupUnseenNumber (ContentResolver contentResolver, long groupId) {
		
		int number = getInstance().getGroupUnseenImages(contentResolver, groupId);  // get number from database
		int value = 0;
		
		if (number != 0) value = number-1;
		
		getInstance().setGroupUnseenNumber(contentResolver, groupId, value);
		
		if (number > 0 && value == 0) {  // Will go to zero, decrease updated items count in preferences
			
			PreferencesStorage.setUpdatedGroups(PreferencesStorage.getUpdatedGroups()-1);
			
		}
		
		
	}
	
	/**
	 * Returns new_images for the first matching group row, or 0 when nothing is found.
	 */
	public int getGroupUnseenImages (ContentResolver contentResolver, long groupId) {

			int returnValue = 0;

			String[] projection = {"new_images"};

			Cursor cur = contentResolver.query(GroupsHelper.CONTENT_URI, projection, "groupid='" +groupId + "'", null, null);

			if (cur != null && cur.moveToNext()) {
				
				int index = cur.getColumnIndex("new_images");
				
				returnValue = cur.getInt(index);

			}

			if (cur != null) cur.close();

			return returnValue;

	}
	
	/**
	 * Same query and rule as isFriendImageUnseen: the image table is shared by friends and groups.
	 */
	public boolean isGroupImageUnseen (ContentResolver contentResolver, long imageId) {
		
		boolean returnValue = false;

		String[] projection = {"unseen"};

		Cursor cur = contentResolver.query(ImagesHelper.CONTENT_URI, projection, "imageid='" +imageId + "'", null, null);

		if (cur != null && cur.moveToNext()) {
			
			int unseen = cur.getInt(cur.getColumnIndex("unseen"));
			
			if (unseen > 0) returnValue = true;
			else returnValue = false;

		}

		if (cur != null) cur.close();

		return returnValue;
		
	}
	
	public void setFriendUnseenNumber (ContentResolver contentResolver, long friendId, int number) {
		
		ContentValues updateValue = new ContentValues();
		updateValue.put("unseen_images_count", number);

		contentResolver.update(FriendsHelper.CONTENT_URI, updateValue, "userid = '" +friendId + "'", null);
		
		
	}
	
	
	
	/**
	 * Synchronized on the shared instance, so concurrent background loaders insert one image at a
	 * time through this helper.
	 */
	public synchronized void addImage (ContentResolver contentResolver, Image i) {

		ContentValues contentValue = new ContentValues();
		contentValue.put("userid", i.getUploaderId());
		contentValue.put("imageid", i.getImageId());
		contentValue.put("unseen", i.getUnseen());
		contentValue.put("thumb_url", i.getThumbnailUrl());
		
		contentResolver.insert (ImagesHelper.CONTENT_URI, contentValue);

	}

	/**
	 * Rows come back newest id first because of the imageid DESC order; an empty result or null
	 * cursor yields an empty list.
	 */
	public ArrayList<Image> getAllUserImages (ContentResolver contentResolver, long uid) {

		ArrayList<Image> response = new ArrayList<Image>();

		Cursor cur = contentResolver.query(ImagesHelper.CONTENT_URI, null, "userid='" +uid + "'", null, "imageid DESC");

		// moveToNext from the initial position lands on the first row, so this test both checks
		// for rows and positions the cursor; moveToFirst below keeps that position.
		if (cur != null && cur.moveToNext()) {

			cur.moveToFirst();

			while (cur.isAfterLast() == false) {

				Image i = new Image();

				// The uploader id is taken from the argument rather than read from the row, since
				// the query already restricts rows to that userid.
				i.setUploaderId(uid);

				i.setImageId(cur.getLong(cur.getColumnIndex("imageid")));

				i.setUnseen(cur.getInt(cur.getColumnIndex("unseen")));
				
				i.setThumbnailUrl(cur.getString(cur.getColumnIndex("thumb_url")));

				response.add(i);

				cur.moveToNext();

			}

		}

		if (cur != null) cur.close();

		return response;

	}

	public void deleteAllUsers (ContentResolver contentResolver) {
		
		contentResolver.delete(FriendsHelper.CONTENT_URI, null, null);
		
	}

	/**
	 * Replaces the whole friends table with the given list on a background thread; callers reading
	 * right after this returns may still see the old rows.
	 */
	public void addUsersFromList (final ContentResolver contentResolver, final ArrayList<User> userList) {
		
		new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) {
				
				DbHelper.getInstance().deleteAllUsers(contentResolver);
				
				for (User u : userList) {
					
					DbHelper.getInstance().addFriend(contentResolver, u);
					
				}
				
				return null;
			}	
		}.execute();

	}
	
	/**
	 * unseen_images_count is seeded from the user's new-items value, which the decrease methods
	 * later lower one image at a time.
	 */
	public void addFriend (ContentResolver contentResolver, User f) {

		ContentValues contentValue = new ContentValues();
		contentValue.put("displayname", f.getDisplayName());
		contentValue.put("userid", f.getId());
		contentValue.put("avatar_url", f.getAvatarUrl());
		contentValue.put("name", f.getName());
		contentValue.put("dayviews_link", f.getDayviewsLink());
		contentValue.put("unseen_images_count", f.getNewItems());
		contentValue.put("username", f.getUsername());
		contentValue.put("user_type", f.getUserType());
		
		contentResolver.insert (FriendsHelper.CONTENT_URI, contentValue);

	}

	/**
	 * Returns every stored user, both user types, with those holding the most unseen images first
	 * and ties ordered by display name.
	 */
	public ArrayList<User> getAllUsers (ContentResolver contentResolver) {

		ArrayList<User> response = new ArrayList<User>();

		Cursor cur = contentResolver.query(FriendsHelper.CONTENT_URI, null, null, null, "unseen_images_count DESC, displayname ASC");

		if (cur != null && cur.moveToNext()) {

			cur.moveToFirst();

			while (cur.isAfterLast() == false) {

				User f = new User();

				f.setDisplayName(cur.getString(cur.getColumnIndex("displayname")));
				f.setName(cur.getString(cur.getColumnIndex("name")));
				f.setAvatarUrl(cur.getString(cur.getColumnIndex("avatar_url")));
				f.setNewItems(cur.getInt(cur.getColumnIndex("unseen_images_count")));
				f.setDayviewsLink(cur.getString(cur.getColumnIndex("dayviews_link")));
				f.setId(cur.getLong(cur.getColumnIndex("userid")));
				f.setUsername(cur.getString(cur.getColumnIndex("username")));
				f.setUserType(cur.getInt(cur.getColumnIndex("user_type")));

				response.add(f);

				cur.moveToNext();

			}

		}

		if (cur != null) cur.close();

		return response;

	}

	/**
	 * Only rows with user_type 0, sorted like getAllUsers.
	 */
	public ArrayList<User> getAllFriends (ContentResolver contentResolver) {

		ArrayList<User> response = new ArrayList<User>();

		Cursor cur = contentResolver.query(FriendsHelper.CONTENT_URI, null, "user_type='0'", null, "unseen_images_count DESC, displayname ASC");

		if (cur != null && cur.moveToNext()) {

			cur.moveToFirst();

			while (cur.isAfterLast() == false) {

				User f = new User();

				f.setDisplayName(cur.getString(cur.getColumnIndex("displayname")));
				f.setName(cur.getString(cur.getColumnIndex("name")));
				f.setAvatarUrl(cur.getString(cur.getColumnIndex("avatar_url")));
				f.setNewItems(cur.getInt(cur.getColumnIndex("unseen_images_count")));
				f.setDayviewsLink(cur.getString(cur.getColumnIndex("dayviews_link")));
				f.setId(cur.getLong(cur.getColumnIndex("userid")));
				f.setUsername(cur.getString(cur.getColumnIndex("username")));
				f.setUserType(cur.getInt(cur.getColumnIndex("user_type")));

				response.add(f);

				cur.moveToNext();

			}

		}

		if (cur != null) cur.close();

		return response;

	}
	
	/**
	 * Only rows with user_type 1, with ties ordered by username instead of display name.
	 */
	public ArrayList<User> getAllFollowing (ContentResolver contentResolver) {

		ArrayList<User> response = new ArrayList<User>();

		Cursor cur = contentResolver.query(FriendsHelper.CONTENT_URI, null, "user_type='1'", null, "unseen_images_count DESC, username ASC");

		if (cur != null && cur.moveToNext()) {

			cur.moveToFirst();

			while (cur.isAfterLast() == false) {

				User f = new User();

				f.setDisplayName(cur.getString(cur.getColumnIndex("displayname")));
				f.setName(cur.getString(cur.getColumnIndex("name")));
				f.setAvatarUrl(cur.getString(cur.getColumnIndex("avatar_url")));
				f.setNewItems(cur.getInt(cur.getColumnIndex("unseen_images_count")));
				f.setDayviewsLink(cur.getString(cur.getColumnIndex("dayviews_link")));
				f.setId(cur.getLong(cur.getColumnIndex("userid")));
				f.setUsername(cur.getString(cur.getColumnIndex("username")));
				f.setUserType(cur.getInt(cur.getColumnIndex("user_type")));

				response.add(f);

				cur.moveToNext();

			}

		}

		if (cur != null) cur.close();

		return response;

	}
	
	public void deleteAllGroups (ContentResolver contentResolver) {
		
		contentResolver.delete(GroupsHelper.CONTENT_URI, null, null);
		
	}

	/**
	 * Same delete-then-insert pattern as addUsersFromList, applied to the groups table.
	 */
	public void addGroupsFromList (final ContentResolver contentResolver, final ArrayList<Group> groupsList) {
		
		new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) {
				
				DbHelper.getInstance().deleteAllGroups(contentResolver);
				
				for (Group g : groupsList) {
					
					DbHelper.getInstance().addGroup(contentResolver, g);
					
				}
				
				return null;
			}	
		}.execute();

	}
	
	public void addGroup (ContentResolver contentResolver, Group g) {

		ContentValues contentValue = new ContentValues();
		// The boolean is stored as 1 or 0; getAllGroups reads any value above 0 as true.
		int allowed = 0;
		if (g.isAllowedToUpload()) allowed = 1;
		contentValue.put("allowed_to_upload", allowed);
		contentValue.put("avatar_url", g.getAvatarUrl());
		contentValue.put("groupid", g.getId());
		contentValue.put("images_per_day", g.getImagesPerDay());
		contentValue.put("images_per_week", g.getImagesPerWeek());
		contentValue.put("name", g.getDisplayName());
		contentValue.put("new_images", g.getNewItems());
		contentValue.put("number_of_members", g.getNumberOfMembers());
		
		contentResolver.insert (GroupsHelper.CONTENT_URI, contentValue);

	}
	
	/**
	 * Groups with the most new images come first, then by name; the name column holds the group's
	 * display name as written by addGroup.
	 */
	public ArrayList<Group> getAllGroups (ContentResolver contentResolver) {

		ArrayList<Group> response = new ArrayList<Group>();

		Cursor cur = contentResolver.query(GroupsHelper.CONTENT_URI, null, null, null, "new_images DESC, name ASC");

		if (cur != null && cur.moveToNext()) {

			cur.moveToFirst();

			while (cur.isAfterLast() == false) {

				Group g = new Group();
				
				int allowed = cur.getInt(cur.getColumnIndex("allowed_to_upload"));
				if (allowed > 0) g.setAllowedToUpload(true);
				else g.setAllowedToUpload(false);
				
				g.setAvatarUrl(cur.getString(cur.getColumnIndex("avatar_url")));
				g.setId(cur.getLong(cur.getColumnIndex("groupid")));
				g.setImagesPerDay(cur.getInt(cur.getColumnIndex("images_per_day")));
				g.setImagesPerWeek(cur.getInt(cur.getColumnIndex("images_per_week")));
				g.setDisplayName(cur.getString(cur.getColumnIndex("name")));
				g.setNewItems(cur.getInt(cur.getColumnIndex("new_images")));
				g.setNumberOfMembers(cur.getInt(cur.getColumnIndex("number_of_members")));

				response.add(g);

				cur.moveToNext();

			}

		}

		if (cur != null) cur.close();

		return response;

	}
	
	/**
	 * Zeroes new_images for every group without changing PreferencesStorage, so callers must reset
	 * the updated-groups count themselves if needed.
	 */
	public void setAllGroupsUnseenZero (ContentResolver contentResolver) {
		
		ContentValues updateValue = new ContentValues();
		updateValue.put("new_images", 0);

		contentResolver.update(GroupsHelper.CONTENT_URI, updateValue, null, null);
		
	}
	
	/**
	 * Zeroes every friend's counter; like the group version, it leaves the updated-friends
	 * preference untouched.
	 */
	public void setAllFriendsUnseenZero (ContentResolver contentResolver) {
		
		ContentValues updateValue = new ContentValues();
		updateValue.put("unseen_images_count", 0);

		contentResolver.update(FriendsHelper.CONTENT_URI, updateValue, null, null);
		
	}
	
	public void cleanUpOldEntries(final ContentResolver contentResolver, final int days) {
		
		new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) {
				
				// The cutoff comes from SQLite's date function; for days = 7 it is the date seven
				// days before the current UTC date, and image rows whose created value sorts
				// before it are removed.
				contentResolver.delete(ImagesHelper.CONTENT_URI, "created < date('now','-" +days + " days')", null);
				
				return null;
			}	
		}.execute();
		
	}

}
