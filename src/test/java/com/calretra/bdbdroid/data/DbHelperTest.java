/*
 * Checks DbHelper's unseen-image counts for a friend and for a group on a Robolectric content
 * resolver, together with the updated-friends and updated-groups counts kept in
 * PreferencesStorage. Marking the same image as seen twice must lower the counts only once, and a
 * decrease at zero must leave zero. A count set above one drops by one without changing the
 * preference. The group half also checks that adding a group notifies that group's row URI.
 */
package com.calretra.bdbdroid.data;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.ContentUris;

import com.calretra.bdbdroid.data.object.Group;
import com.calretra.bdbdroid.data.object.Image;
import com.calretra.bdbdroid.data.object.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DbHelperTest {

	/**
	 * Each image is stored with unseen set to 1, under the given uploader id.
	 */
	static void addUnseenImage(ContentResolver cr, long uploader, long id) {
		Image i = new Image();
		i.setUploaderId(uploader);
		i.setImageId(id);
		i.setUnseen(1);
		DbHelper.getInstance().addImage(cr, i);
	}

	@Test
	public void seenImagesLowerTheUnseenCountsOnceAndNeverBelowZero() {
		ContentResolver cr = RuntimeEnvironment.getApplication().getContentResolver();
		DbHelper db = DbHelper.getInstance();

		User bob = new User();
		bob.setId(2);
		bob.setNewItems(1);
		db.addFriend(cr, bob);
		addUnseenImage(cr, 2, 102);
		PreferencesStorage.setUpdatedFriends(2);
		db.setFriendImageAsSeen(cr, 2, 102);
		// For the repeated call, the friend's unseen count goes from 1 to 0 and updated friends
		// goes from 2 to 1 on the first call only, so the second call changes nothing.
		db.setFriendImageAsSeen(cr, 2, 102);
		assertEquals(0, db.getFriendUnseenImages(cr, 2));
		assertEquals(1, PreferencesStorage.getUpdatedFriends());
		// At zero, a decrease stays at 0 and leaves the preference at 1.
		db.decreaseFriendUnseenNumber(cr, 2);
		assertEquals(0, db.getFriendUnseenImages(cr, 2));
		assertEquals(1, PreferencesStorage.getUpdatedFriends());
		db.setFriendUnseenNumber(cr, 2, 3);
		// From 3 a decrease gives 2; the friend still has unseen images, so the updated count does
		// not move.
		db.decreaseFriendUnseenNumber(cr, 2);
		assertEquals(2, db.getFriendUnseenImages(cr, 2));
		assertEquals(1, PreferencesStorage.getUpdatedFriends());

		Group hikers = new Group();
		hikers.setId(10);
		hikers.setNewItems(1);
		db.addGroup(cr, hikers);
		// The last notified URI is the group's own row: the groups URI with id 10 appended.
		assertEquals(ContentUris.withAppendedId(DayviewsContentProvider.GroupsHelper.CONTENT_URI, 10),
				shadowOf(cr).getNotifiedUris().get(shadowOf(cr).getNotifiedUris().size() - 1).uri);
		addUnseenImage(cr, 10, 105);
		PreferencesStorage.setUpdatedGroups(1);
		// Updated groups goes from 1 to 0 on the first call, and the repeat leaves it at 0.
		db.setGroupImageAsSeen(cr, 10, 105);
		db.setGroupImageAsSeen(cr, 10, 105);
		assertEquals(0, db.getGroupUnseenImages(cr, 10));
		assertEquals(0, PreferencesStorage.getUpdatedGroups());
		db.decreaseGroupUnseenNumber(cr, 10);
		assertEquals(0, db.getGroupUnseenImages(cr, 10));
		assertEquals(0, PreferencesStorage.getUpdatedGroups());
		db.setGroupUnseenNumber(cr, 10, 4);
		// From 4 a decrease gives 3, and the updated count stays at 0.
		db.decreaseGroupUnseenNumber(cr, 10);
		assertEquals(3, db.getGroupUnseenImages(cr, 10));
		assertEquals(0, PreferencesStorage.getUpdatedGroups());
	}
}
