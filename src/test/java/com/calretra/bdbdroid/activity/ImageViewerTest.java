/*
 * Tests the image viewer and provides helpers that CommentPostingTest and MapTest also use. intent
 * builds the extras the images grid sends: owner id, image ids, initial page and group false. open
 * builds the viewer and waits until the current page shows a date. page, list, text and rows read
 * the current page's views, and unseen asks the server whether an image is still unseen. The tests
 * cover caption, date, threaded comments, zoom, marking images seen as they are shown, and
 * sharing.
 */
package com.calretra.bdbdroid.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.ServerTestBase;
import com.calretra.bdbdroid.activity.imageviewer.ImageViewerActivity;
import com.calretra.bdbdroid.activity.zoomview.ZoomImageActivity;
import com.calretra.bdbdroid.data.API;
import com.calretra.bdbdroid.data.object.Image;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ImageViewerTest extends ServerTestBase {

	/** The intent the images grid sends for a user's images. */
	static Intent intent(long id, int initial, Long... images) {
		// The ids travel as an ArrayList<Long>, a Serializable extra, which is why MapTest can
		// compare getSerializableExtra("images") with an ArrayList.
		return new Intent().putExtra("id", id).putExtra("images", new ArrayList<Long>(Arrays.asList(images)))
				.putExtra("initial", initial).putExtra("group", false);
	}

	/** Opens the viewer as the images grid does and waits until the initial page shows its image. */
	static ImageViewerActivity open(long id, int initial, Long... images) throws Exception {
		final ImageViewerActivity viewer = Robolectric.buildActivity(ImageViewerActivity.class, intent(id, initial, images)).setup().get();
		// page is null until the pager has added the fragment for the current item. The date text
		// stays empty until the image details have loaded.
		waitFor(() -> page(viewer) != null && text(page(viewer), R.id.date_text).length() > 0);
		return viewer;
	}

	static View page(ImageViewerActivity viewer) {
		ViewPager pager = (ViewPager) viewer.findViewById(R.id.pager);
		// FragmentPagerAdapter tags each fragment it adds as android:switcher:<pager
		// id>:<position>, which is how the current page's fragment is found.
		Fragment f = viewer.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + pager.getCurrentItem());
		return f == null ? null : f.getView();
	}

	static ListView list(ImageViewerActivity viewer) {
		return (ListView) page(viewer).findViewById(android.R.id.list);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	/** The rows the comment list shows after its header: each row's text, indented if a reply. */
	static String rows(ImageViewerActivity viewer) {
		ListView list = list(viewer);
		StringBuilder b = new StringBuilder();
		for (int i = 1; i < list.getAdapter().getCount(); i++) {
			View row = list.getAdapter().getView(i, null, list);
			// A reply row is recognised by its left padding and printed with a two-space indent.
			// For example, a reply under "Lovely!" gives "Lovely!\n  Thanks!\n".
			b.append(row.getPaddingLeft() > 0 ? "  " : "").append(text(row, R.id.text)).append('\n');
		}
		return b.toString();
	}

	static boolean unseen(long user, long imageId) throws Exception {
		for (Image i : api(() -> API.getInstance().getUserImages(user, false, 0, 30)).getImagesList()) {
			if (i.getImageId() == imageId) {
				// An unseen value of 1 means the image is still unseen. An image that is not among
				// the first 30 fails the test instead of reading as seen.
				return i.getUnseen() == 1;
			}
		}
		throw new AssertionError("no image " + imageId);
	}

	@Test
	public void showsCaptionDateAndCommentsAndZoomsOnTap() throws Exception {
		signIn("alice", "secret", 1);
		// An initial index of 1 opens the second id, so the viewer shows image 100.
		final ImageViewerActivity viewer = open(1, 1, 101L, 100L);
		// The count of 4 is the header plus three comment rows.
		waitFor(() -> list(viewer).getAdapter().getCount() == 4);
		View page = page(viewer);
		assertEquals("Sunset over the bay", text(page, R.id.text));
		// Only the end of the date text is checked: the image is two days old.
		assertTrue(text(page, R.id.date_text).endsWith(", 2 " + viewer.getString(R.string.days_ago)));
		assertEquals("Lovely!\n  Thanks!\nWhere is this?\n", rows(viewer));

		page.findViewById(R.id.image).performClick();
		Intent zoom = shadowOf(viewer).getNextStartedActivity();
		assertEquals(ZoomImageActivity.class.getName(), zoom.getComponent().getClassName());
		// The zoom URL is the API base address followed by files/ and the image id.
		String url = System.getProperty("dayviews.api.url") + "files/100";
		assertEquals(url, zoom.getStringExtra("url"));
		ZoomImageActivity zoomed = Robolectric.buildActivity(ZoomImageActivity.class, zoom).setup().get();
		final ImageView image = (ImageView) ((ViewGroup) zoomed.findViewById(android.R.id.content)).getChildAt(0);
		waitFor(() -> image.getDrawable() != null);
	}

	@Test
	public void swipingToAnotherImageMarksItSeen() throws Exception {
		signIn("dave", "diver", 4);
		ImageViewerActivity viewer = open(2, 0, 102L, 103L);
		// Image 102 is on the first page shown, so it becomes seen, while 103 must stay unseen
		// until the pager moves to it.
		waitFor(() -> !unseen(2, 102));
		assertTrue(unseen(2, 103));
		((ViewPager) viewer.findViewById(R.id.pager)).setCurrentItem(1);
		waitFor(() -> !unseen(2, 103));
	}

	@Test
	public void shareSendsTheImageLink() throws Exception {
		signIn("alice", "secret", 1);
		// before the image has loaded, share does nothing
		CountDownLatch hold = new CountDownLatch(1);
		// This task occupies AsyncTask's serial executor until the latch opens. The test relies on
		// this to keep the viewer's image from loading, so share is tried while it is still
		// loading.
		AsyncTask.SERIAL_EXECUTOR.execute(() -> {
			try {
				hold.await();
			} catch (InterruptedException e) {
			}
		});
		ImageViewerActivity loading = Robolectric.buildActivity(ImageViewerActivity.class, intent(1, 0, 100L)).setup().get();
		waitFor(() -> page(loading) != null);
		try {
			// Menu item 3 is share.
			shadowOf(loading).clickMenuItem(3);
		} finally {
			// The latch is released in finally so the executor is freed even if the click throws.
			// Otherwise the @After wait for background tasks would time out.
			hold.countDown();
		}
		assertNull(shadowOf(loading).getNextStartedActivity());

		ImageViewerActivity viewer = open(1, 0, 100L);
		shadowOf(viewer).clickMenuItem(3);
		// Share wraps an ACTION_SEND intent in a chooser, with the image link as EXTRA_TEXT.
		Intent chooser = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals(System.getProperty("dayviews.api.url") + "files/100", send.getStringExtra(Intent.EXTRA_TEXT));
	}
}
