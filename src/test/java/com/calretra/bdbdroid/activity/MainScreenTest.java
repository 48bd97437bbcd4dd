/*
 * Tests the main screen as alice: the badge counts and settings that its status task fetches, the
 * refresh, logout and clear-cache menu items, and the screen each tile opens. start signs in,
 * builds MainActivity and waits until the groups badge has text, the sign that the status task has
 * filled the badges. cacheRows puts one friend and one image in the local database, so the tests
 * can see logout and clear cache empty it.
 */
package com.calretra.bdbdroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentResolver;
import android.content.Intent;
import android.widget.TextView;

import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.ServerTestBase;
import com.calretra.bdbdroid.activity.comments.CommentsActivity;
import com.calretra.bdbdroid.activity.geotagged_images.GeotaggedImagesActivity;
import com.calretra.bdbdroid.activity.login.LoginActivity;
import com.calretra.bdbdroid.activity.main.MainActivity;
import com.calretra.bdbdroid.activity.messages.MessagesActivity;
import com.calretra.bdbdroid.activity.userorgroup.UserOrGroupActivity;
import com.calretra.bdbdroid.activity.userorgrouplist.UserOrGroupListActivity;
import com.calretra.bdbdroid.data.API;
import com.calretra.bdbdroid.data.DbHelper;
import com.calretra.bdbdroid.data.PreferencesStorage;
import com.calretra.bdbdroid.data.object.Image;
import com.calretra.bdbdroid.data.object.User;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends ServerTestBase {
	/**
	 * Menu item ids as clickMenuItem receives them.
	 */
	private static final int REFRESH = 2, LOGOUT = 3, CLEAR_CACHE = 4;

	private static String badge(MainActivity main, int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/** Signed in as alice, the main screen once its status task has filled the badges. */
	private static MainActivity start() throws Exception {
		signIn("alice", "secret", 1);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> badge(main, R.id.button_groups_overlay_text).length() > 0);
		return main;
	}

	/** One friend and one image row in the local cache. */
	private static ContentResolver cacheRows(MainActivity main) {
		ContentResolver cr = main.getContentResolver();
		User u = new User();
		u.setId(2);
		DbHelper.getInstance().addFriend(cr, u);
		Image i = new Image();
		i.setUploaderId(2);
		i.setImageId(102);
		DbHelper.getInstance().addImage(cr, i);
		// Checking that the cache starts with exactly one user makes the later emptiness checks
		// show that something was cleared.
		assertEquals(1, DbHelper.getInstance().getAllUsers(cr).size());
		return cr;
	}

	@Test
	public void badgesShowStatusSettingsAreFetchedAndRefreshRefetches() throws Exception {
		// Both push settings are set to false first, so finding them true after start shows the
		// server's settings were stored.
		PreferencesStorage.setPushSound(false);
		PreferencesStorage.setPushComments(false);
		final MainActivity main = start();
		assertEquals("2", badge(main, R.id.button_messages_overlay_text));
		assertEquals("2", badge(main, R.id.button_comments_overlay_text));
		assertEquals("2", badge(main, R.id.button_friends_overlay_text));
		assertEquals("1", badge(main, R.id.button_groups_overlay_text));
		assertTrue(PreferencesStorage.getPushSound() && PreferencesStorage.getPushComments());

		// This API call is expected to change user 2's message state on the server. The refresh
		// below must then show the messages badge going from 2 to 1.
		api(() -> API.getInstance().getMessagesHistory(2));
		shadowOf(main).clickMenuItem(REFRESH);
		waitFor(() -> "1".equals(badge(main, R.id.button_messages_overlay_text)));
	}

	@Test
	public void tilesOpenTheirScreens() throws Exception {
		MainActivity main = start();
		int[] tiles = {R.id.button_friends, R.id.button_comments, R.id.button_my_view, R.id.button_messages,
				R.id.button_geotagged_images, R.id.button_groups};
		Class<?>[] screens = {UserOrGroupListActivity.class, CommentsActivity.class, UserOrGroupActivity.class,
				MessagesActivity.class, GeotaggedImagesActivity.class, UserOrGroupListActivity.class};
		for (int k = 0; k < tiles.length; k++) {
			main.findViewById(tiles[k]).performClick();
			Intent next = shadowOf(main).getNextStartedActivity();
			assertEquals(screens[k].getName(), next.getComponent().getClassName());
			// Only the groups tile, at index 5, sets group to true. The friends tile opens the
			// same list activity with group false.
			assertEquals(k == 5, next.getBooleanExtra("group", false));
		}
	}

	@Test
	public void logoutClearsPrefsAndDbAndOpensLogin() throws Exception {
		MainActivity main = start();
		ContentResolver cr = cacheRows(main);
		// Logout clears state before returning, so the checks follow with no wait.
		shadowOf(main).clickMenuItem(LOGOUT);

		assertEquals(-1, PreferencesStorage.getUserId());
		assertNull(PreferencesStorage.getPassword());
		assertTrue(DbHelper.getInstance().getAllUsers(cr).isEmpty());
		assertTrue(DbHelper.getInstance().getAllUserImages(cr, 2).isEmpty());
		assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
		assertTrue(main.isFinishing());
	}

	@Test
	public void clearCacheEmptiesDbAndKeepsUser() throws Exception {
		final MainActivity main = start();
		ContentResolver cr = cacheRows(main);
		shadowOf(main).clickMenuItem(CLEAR_CACHE);
		// Clear cache reports that it is done only through a toast, so the test polls for that
		// text.
		waitFor(() -> main.getString(R.string.cache_cleared).equals(ShadowToast.getTextOfLatestToast()));

		assertTrue(DbHelper.getInstance().getAllUsers(cr).isEmpty());
		assertTrue(DbHelper.getInstance().getAllUserImages(cr, 2).isEmpty());
		// The user stays signed in and the main screen stays open.
		assertEquals(1, PreferencesStorage.getUserId());
		assertFalse(main.isFinishing());
	}
}
