/*
 * Drives comment posting, replying and deleting, and image deletion, from the image viewer against
 * the test server, signed in as alice. The helpers reuse ImageViewerTest's open, list and rows.
 * dialog finds a dialog fragment by its tag; post fills in and confirms the comment dialog;
 * comments reads the server's comment list off the main thread through api. Each test acts through
 * the UI and then checks the result on the server, not only on screen.
 */
package com.calretra.bdbdroid.activity;

import static com.calretra.bdbdroid.activity.ImageViewerTest.list;
import static com.calretra.bdbdroid.activity.ImageViewerTest.open;
import static com.calretra.bdbdroid.activity.ImageViewerTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.ServerTestBase;
import com.calretra.bdbdroid.activity.imageviewer.ImageViewerActivity;
import com.calretra.bdbdroid.data.API;
import com.calretra.bdbdroid.data.object.Comment;
import com.calretra.bdbdroid.data.object.Image;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.shadows.ShadowToast;

public class CommentPostingTest extends ServerTestBase {

	@Before
	public void signInAsAlice() {
		signIn("alice", "secret", 1);
	}

	/** The dialog the viewer shows under this tag. */
	static AlertDialog dialog(ImageViewerActivity viewer, String tag) {
		// Idling the main looper first runs the pending fragment transaction that showing the
		// dialog committed. Without it, findFragmentByTag would still return null.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ((DialogFragment) viewer.getSupportFragmentManager().findFragmentByTag(tag)).getDialog();
	}

	static void post(ImageViewerActivity viewer, String text) throws Exception {
		AlertDialog d = dialog(viewer, "comment");
		((EditText) d.findViewById(R.id.text)).setText(text);
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		String posted = viewer.getString(R.string.comment_posted);
		// The test waits for both the toast and the new row, so it goes on only once the post
		// succeeded and the list shows the text.
		waitFor(() -> posted.equals(ShadowToast.getTextOfLatestToast()) && rows(viewer).contains(text));
	}

	static List<Comment> comments(long user, long imageId) throws Exception {
		return api(() -> API.getInstance().getUserImageComments(user, imageId)).getCommentsList();
	}

	/** The list position (after the header) of the comment with this id. */
	static int position(ImageViewerActivity viewer, long commentId) {
		ListView list = list(viewer);
		// Position 0 is the header, so the search starts at 1. The returned index counts the
		// header, as performItemClick expects.
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			if (((Comment) list.getAdapter().getItem(i)).getCommentId() == commentId) {
				return i;
			}
		}
		throw new AssertionError("no comment " + commentId);
	}

	@Test
	public void commentFromTheMenuIsPosted() throws Exception {
		ImageViewerActivity viewer = open(2, 0, 103L);
		// Menu item 1 opens the comment dialog, with no parent comment.
		shadowOf(viewer).clickMenuItem(1);
		post(viewer, "Nice rain");
		// The new comment is expected first in the server's list, and a parent id of 0 marks it as
		// top-level.
		Comment c = comments(2, 103).get(0);
		assertEquals("Nice rain", c.getText());
		assertEquals(0, c.getParentCommentId());
	}

	@Test
	public void tappingACommentPostsAReplyToIt() throws Exception {
		ImageViewerActivity viewer = open(1, 0, 100L);
		// The test waits until comments are loaded beyond the header, or position would find no
		// comment 200.
		waitFor(() -> list(viewer).getAdapter().getCount() > 1);
		list(viewer).performItemClick(null, position(viewer, 200), 0);
		post(viewer, "In Stockholm");
		boolean found = false;
		for (Comment c : comments(1, 100)) {
			// Every comment is scanned, so the reply is found wherever the server puts it.
			found |= c.getText().equals("In Stockholm") && c.getParentCommentId() == 200;
		}
		assertTrue(found);
	}

	@Test
	public void longPressDeletesTheComment() throws Exception {
		ImageViewerActivity viewer = open(1, 0, 100L);
		waitFor(() -> rows(viewer).contains("Where is this?"));
		ListView list = list(viewer);
		// The long press is simulated by calling the listener directly with the row's position;
		// the view argument is null.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position(viewer, 202), 0);
		dialog(viewer, "delete_comment").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// The row must leave the list before the toast is checked and the server is queried.
		waitFor(() -> !rows(viewer).contains("Where is this?"));
		assertEquals(viewer.getString(R.string.comment_deleted), ShadowToast.getTextOfLatestToast());
		for (Comment c : comments(1, 100)) {
			assertFalse(c.getCommentId() == 202);
		}
	}

	@Test
	public void deletingOwnImageRemovesItAndClosesTheViewer() throws Exception {
		ImageViewerActivity viewer = open(1, 0, 101L);
		RoboMenu menu = new RoboMenu(viewer);
		// The options menu is created and prepared by hand on a RoboMenu, so the title of item 4
		// can be read. For alice's own image 101 that title must be Delete.
		viewer.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
		viewer.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
		assertEquals(viewer.getString(R.string.delete), menu.findItem(4).getTitle().toString());
		shadowOf(viewer).clickMenuItem(4);
		dialog(viewer, "delete_image").getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// After the image is deleted, the viewer finishes itself.
		waitFor(viewer::isFinishing);
		assertEquals(viewer.getString(R.string.image_deleted), ShadowToast.getTextOfLatestToast());
		// Only the first 30 of user 1's images are fetched, which is enough to cover image 101.
		for (Image i : api(() -> API.getInstance().getUserImages(1, false, 0, 30)).getImagesList()) {
			assertFalse(i.getImageId() == 101);
		}
	}
}
