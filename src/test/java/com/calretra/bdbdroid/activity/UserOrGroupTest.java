/*
 * Tests the screen that shows the images of one user or one group in a grid, plus a profile tab
 * for a user. open builds the screen straight from the extras a list row would send. The paging
 * test instead reaches the signed-in user's own view through the main screen's tile. Menu actions
 * go through confirmation dialogs, which clickMenuForDialog fetches after idling the looper. The
 * tests then check the grid, the stored preferences, the server status or a toast.
 */
package com.calretra.bdbdroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.widget.GridView;
import android.widget.TextView;

import com.actionbarsherlock.app.ActionBar;
import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.ServerTestBase;
import com.calretra.bdbdroid.activity.main.MainActivity;
import com.calretra.bdbdroid.activity.userorgroup.UserOrGroupActivity;
import com.calretra.bdbdroid.data.API;
import com.calretra.bdbdroid.data.PreferencesStorage;
import com.calretra.bdbdroid.data.object.Image;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class UserOrGroupTest extends ServerTestBase {

	@Before
	public void setUp() {
		signIn("alice", "secret", 1);
	}

	/** Opens the screen with the intent a friends or groups list row sends. */
	static UserOrGroupActivity open(String key, long id, String name) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserOrGroupActivity.class)
				.putExtra(key, id).putExtra("displayname", name).putExtra("update", true);
		return Robolectric.buildActivity(UserOrGroupActivity.class, intent).setup().get();
	}

	static GridView grid(UserOrGroupActivity activity) throws Exception {
		GridView grid = (GridView) activity.findViewById(R.id.grid);
		// The grid fills asynchronously, so callers always get a grid with at least one item.
		waitFor(() -> grid.getAdapter().getCount() > 0);
		return grid;
	}

	static long imageId(GridView grid, int i) {
		return ((Image) grid.getAdapter().getItem(i)).getImageId();
	}

	static AlertDialog clickMenuForDialog(UserOrGroupActivity activity, int item) {
		shadowOf(activity).clickMenuItem(item);
		shadowOf(Looper.getMainLooper()).idle();
		// Menu items that ask for confirmation post their dialog, so the looper is idled before
		// the latest dialog is taken.
		return (AlertDialog) ShadowAlertDialog.getLatestDialog();
	}

	@Test
	public void myViewGridPagesWhenScrolledToTheEnd() throws Exception {
		File file = File.createTempFile("photo", ".png");
		// Only the number of uploads matters here; the file's content is never checked.
		Files.write(file.toPath(), new byte[] {1, 2, 3});
		api(() -> {
			// The 51 uploads made before the screen opens ensure there is more than one page of
			// 50.
			for (int k = 0; k < 51; k++) {
				API.getInstance().uploadImageToMe("Photo " + k, file, n -> { }, new Date());
			}
			return null;
		});

		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.button_my_view).performClick();
		UserOrGroupActivity activity = Robolectric.buildActivity(UserOrGroupActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
		GridView grid = grid(activity);
		// The first page holds 50 images.
		assertEquals(50, grid.getAdapter().getCount());

		// Selecting the last loaded position, 49, counts as reaching the end and loads the next
		// page. After that the grid holds 53 items.
		grid.setSelection(49);
		waitFor(() -> grid.getAdapter().getCount() == 53);
		assertEquals(100, imageId(grid, 52));
	}

	@Test
	public void friendImagesMarkAllAsSeenAndGroupImages() throws Exception {
		UserOrGroupActivity activity = open("userid", 2, "Bob");
		GridView grid = grid(activity);
		// The friend's grid shows two images, with ids in the order asserted below.
		assertEquals(2, grid.getAdapter().getCount());
		assertEquals(102, imageId(grid, 0));
		assertEquals(103, imageId(grid, 1));

		// Menu item 1 marks this friend's images as seen once the dialog is confirmed.
		AlertDialog dialog = clickMenuForDialog(activity, 1);
		assertEquals(activity.getString(R.string.sure_mark_as_images_seen), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The wait is on the first image's unseen value, which changes only after the request
		// completes.
		waitFor(() -> ((Image) grid.getAdapter().getItem(0)).getUnseen() == 0);
		UserOrGroupListTest.fetchStatus();
		// The count stays at 1, so marking one friend's images as seen does not clear other
		// friends from the server's updated count.
		assertEquals(1, PreferencesStorage.getUpdatedFriends());

		// The same screen shows a group's images when it is opened with groupid.
		GridView groupGrid = grid(open("groupid", 10, "Hikers"));
		assertEquals(1, groupGrid.getAdapter().getCount());
		assertEquals(105, imageId(groupGrid, 0));
	}

	@Test
	public void profileShowsInfoAndAddDialog() throws Exception {
		UserOrGroupActivity activity = open("userid", 3, "Carol");
		ActionBar bar = activity.getSupportActionBar();
		// Tab 1 is the profile, labelled with the display name from the intent.
		assertEquals("Carol", bar.getTabAt(1).getText());
		bar.selectTab(bar.getTabAt(1));
		TextView username = (TextView) activity.findViewById(R.id.username);
		// The profile loads after its tab is selected, so the wait is on the username text, which
		// is shown with a leading @.
		waitFor(() -> "@carol".equals(username.getText().toString()));
		assertEquals("Carol Carlsson", ((TextView) activity.findViewById(R.id.name)).getText().toString());
		assertEquals("Gothenburg", ((TextView) activity.findViewById(R.id.city_value)).getText().toString());
		assertEquals("Haga", ((TextView) activity.findViewById(R.id.district_value)).getText().toString());
		assertEquals("35", ((TextView) activity.findViewById(R.id.age_value)).getText().toString());

		// The add option is visible for this user, and menu item 2 opens its confirmation.
		assertTrue(activity.showAddUserItem);
		AlertDialog dialog = clickMenuForDialog(activity, 2);
		assertEquals(activity.getString(R.string.follow_or_add_as_friend), shadowOf(dialog).getMessage());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling lets the confirmation's posted work show its toast.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(activity.getString(R.string.adding_as_friend), ShadowToast.getTextOfLatestToast());
	}
}
