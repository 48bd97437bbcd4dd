/*
 * Checks the friends and groups lists reached from the main screen's tiles. Their rows show a name
 * and, when it is non-zero, an unseen-item count. The friends list has tabs, and the test waits
 * for both friends to reach the local database before it switches tabs and reads the filtered
 * rows. Both lists offer a mark-all-as-seen menu action behind a confirmation dialog. Afterwards
 * the row loses its count and the server's status reports no updated friends or groups.
 */
package com.calretra.bdbdroid.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.ServerTestBase;
import com.calretra.bdbdroid.activity.main.MainActivity;
import com.calretra.bdbdroid.activity.userorgroup.UserOrGroupActivity;
import com.calretra.bdbdroid.activity.userorgrouplist.UserOrGroupListActivity;
import com.calretra.bdbdroid.data.API;
import com.calretra.bdbdroid.data.DbHelper;
import com.calretra.bdbdroid.data.PreferencesStorage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

public class UserOrGroupListTest extends ServerTestBase {

	@Before
	public void setUp() {
		signIn("alice", "secret", 1);
	}

	/** Opens the list from its main-screen tile. */
	static UserOrGroupListActivity open(int tile) {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Under Robolectric the tile click only records the intent, so the list activity is built
		// from that intent.
		main.findViewById(tile).performClick();
		return Robolectric.buildActivity(UserOrGroupListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
	}

	/** A row as shown: the name, then the unseen count when there is one. */
	static String row(ListView list, int i) {
		View v = list.getAdapter().getView(i, null, list);
		// The count view stays in the layout even when hidden, so its visibility decides whether
		// its text joins the row string. For example, a row with one unseen item reads as the
		// name, a space and 1.
		TextView count = v.findViewById(R.id.friend_row_unseen_count);
		return ((TextView) v.findViewById(R.id.friend_row_username)).getText()
				+ (count.getVisibility() == View.VISIBLE ? " " + count.getText() : "");
	}

	static void markAllAsSeen(UserOrGroupListActivity activity) {
		// Menu item 1 asks for confirmation first; the dialog is posted, so the looper runs before
		// the dialog is fetched as the latest one.
		shadowOf(activity).clickMenuItem(1);
		shadowOf(Looper.getMainLooper()).idle();
		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
		assertEquals(activity.getString(R.string.sure_mark_all_as_seen), shadowOf(dialog).getMessage());
		// Pressing the positive button sends the request; callers then wait for the row to change
		// instead of assuming the change is immediate.
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
	}

	/** Fetches the status from the server through the app's API, off the main thread. */
	static void fetchStatus() throws Exception {
		api(() -> {
			API.getInstance().getMyStatus();
			return null;
		});
	}

	@Test
	public void friendsTabsAreCachedAndMarkAllAsSeenClearsServerCounts() throws Exception {
		UserOrGroupListActivity activity = open(R.id.button_friends);
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// Two friends are listed, each with one unseen item.
		waitFor(() -> list.getAdapter().getCount() == 2);
		assertEquals("Bob 1", row(list, 0));
		assertEquals("Carol 1", row(list, 1));

		ContentResolver resolver = activity.getContentResolver();
		// The tab checks below read the adapter without waiting, so they first wait for both
		// friends to be stored in the local database.
		waitFor(() -> DbHelper.getInstance().getAllUsers(resolver).size() == 2);
		ActionBar bar = activity.getSupportActionBar();
		// Tabs 1 and 2 each narrow the list to one of the two friends.
		bar.selectTab(bar.getTabAt(1));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Bob 1", row(list, 0));
		bar.selectTab(bar.getTabAt(2));
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("Carol 1", row(list, 0));

		// Position 0 in the third tab opens user 3.
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserOrGroupActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(3, next.getLongExtra("userid", -1));

		markAllAsSeen(activity);
		// The count disappears from the row once the request completes and the list refreshes.
		waitFor(() -> row(list, 0).equals("Carol"));
		// The status is fetched fresh from the server, so the zero reflects the server and not
		// only the screen.
		fetchStatus();
		assertEquals(0, PreferencesStorage.getUpdatedFriends());
	}

	@Test
	public void groupsListShowsUnseenCountAndMarkAllAsSeenClearsIt() throws Exception {
		UserOrGroupListActivity activity = open(R.id.button_groups);
		ListView list = (ListView) activity.findViewById(android.R.id.list);
		// The only group has one unseen item.
		waitFor(() -> list.getAdapter().getCount() == 1);
		assertEquals("Hikers 1", row(list, 0));

		markAllAsSeen(activity);
		waitFor(() -> row(list, 0).equals("Hikers"));
		fetchStatus();
		assertEquals(0, PreferencesStorage.getUpdatedGroups());
	}
}
