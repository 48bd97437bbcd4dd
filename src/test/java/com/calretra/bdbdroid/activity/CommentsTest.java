/*
 * Checks the comments screen that the main screen's comments tile opens. On the first visit the
 * grid lists the one image with unseen comments, image 100, and its cell shows the count 2.
 * Opening the same intent again shows the empty text and no items, so the first visit counted
 * those comments as read.
 */
package com.calretra.bdbdroid.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.ServerTestBase;
import com.calretra.bdbdroid.activity.comments.CommentsActivity;
import com.calretra.bdbdroid.activity.main.MainActivity;
import com.calretra.bdbdroid.data.object.Image;

import org.junit.Test;
import org.robolectric.Robolectric;

public class CommentsTest extends ServerTestBase {

	@Test
	public void newCommentsShowImageWithUnseenCountAndAreThenRead() throws Exception {
		signIn("alice", "secret", 1);
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		main.findViewById(R.id.button_comments).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		CommentsActivity activity = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
		GridView grid = (GridView) activity.findViewById(R.id.grid);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		assertEquals(100, ((Image) grid.getAdapter().getItem(0)).getImageId());
		// Passing null as convertView inflates a fresh cell, so its text can be read without
		// laying out the grid.
		View cell = grid.getAdapter().getView(0, null, grid);
		assertEquals("2", ((TextView) cell.findViewById(R.id.text)).getText().toString());

		CommentsActivity again = Robolectric.buildActivity(CommentsActivity.class, intent).setup().get();
		View empty = again.findViewById(R.id.empty_text);
		// The empty text becomes visible only after the fetch returns with no images.
		waitFor(() -> empty.getVisibility() == View.VISIBLE);
		assertEquals(0, ((GridView) again.findViewById(R.id.grid)).getAdapter().getCount());
	}
}
