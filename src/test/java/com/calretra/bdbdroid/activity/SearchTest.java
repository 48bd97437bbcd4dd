/*
 * Follows a search from the main screen's menu to the searchable activity and its result list,
 * playing the system's part by hand. The test looks up the activity that answers ACTION_SEARCH in
 * this package and builds it with the query, as the search dialog would. It then checks that a
 * one-match query lists one user and that tapping that user opens the user screen with the id and
 * display name. A query with no match shows a toast.
 */
package com.calretra.bdbdroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.SearchManager;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.ServerTestBase;
import com.calretra.bdbdroid.activity.main.MainActivity;
import com.calretra.bdbdroid.activity.search.SearchActivity;
import com.calretra.bdbdroid.activity.userorgroup.UserOrGroupActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

public class SearchTest extends ServerTestBase {

	/** The searchable activity the system would send the typed query to. */
	static SearchActivity search(ActivityInfo searchable, String query) {
		// The intent names the resolved component explicitly and carries the query under
		// SearchManager.QUERY, which is where a searchable activity reads it.
		Intent intent = new Intent(Intent.ACTION_SEARCH).setClassName(searchable.packageName, searchable.name)
				.putExtra(SearchManager.QUERY, query);
		return Robolectric.buildActivity(SearchActivity.class, intent).setup().get();
	}

	@Test
	public void searchMenuStartsSearchAndResultsListUsers() throws Exception {
		signIn("alice", "secret", 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		// The main screen creates its search manager only when search is first requested, so the
		// field is still null right after setup.
		assertNull(ReflectionHelpers.getField(main, "mSearchManager"));
		// Menu item 1 is the search action.
		shadowOf(main).clickMenuItem(1);
		// Robolectric has no searchable info, so the search dialog is made but not shown.
		assertNotNull(ReflectionHelpers.getField(ReflectionHelpers.getField(main, "mSearchManager"), "mSearchDialog"));
		// Resolving ACTION_SEARCH inside the app's own package confirms that the manifest declares
		// a searchable activity; the first match is taken.
		ActivityInfo searchable = main.getPackageManager()
				.queryIntentActivities(new Intent(Intent.ACTION_SEARCH).setPackage(main.getPackageName()), 0).get(0).activityInfo;
		assertEquals(SearchActivity.class.getName(), searchable.name);

		SearchActivity activity = search(searchable, "bo");
		// The result list is found by position, as the first child of the content root, because it
		// is not looked up by an id.
		ListView list = (ListView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
		waitFor(() -> list.getAdapter().getCount() == 1);
		TextView name = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.friend_row_username);
		assertEquals("Bob", name.getText().toString());
		// Position 0 is the only row.
		list.performItemClick(null, 0, 0);
		Intent next = shadowOf(activity).getNextStartedActivity();
		assertEquals(UserOrGroupActivity.class.getName(), next.getComponent().getClassName());
		assertEquals(2, next.getLongExtra("userid", -1));
		assertEquals("Bob", next.getStringExtra("displayname"));

		String expected = activity.getString(R.string.no_users_found);
		search(searchable, "nobody");
		// The empty result is reported through a toast, so the wait is on the toast's text and not
		// on the list.
		waitFor(() -> expected.equals(ShadowToast.getTextOfLatestToast()));
	}
}
