/*
 * Checks what DayviewsApplication.onCreate does to stored state at start. One part is a one-time
 * wipe of sign-in preferences and cached images, guarded by the cleared flag. The other is the
 * removal of cached image rows older than three days. The helpers add rows through DbHelper, and
 * setCreated then overwrites the created column so a test can set a row's age directly.
 */
package com.calretra.bdbdroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.ContentResolver;
import android.content.ContentValues;

import com.calretra.bdbdroid.data.DayviewsContentProvider.ImagesHelper;
import com.calretra.bdbdroid.data.DbHelper;
import com.calretra.bdbdroid.data.PreferencesStorage;
import com.calretra.bdbdroid.data.object.Image;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class AppStartTest extends ServerTestBase {
	private final DayviewsApplication app = (DayviewsApplication) RuntimeEnvironment.getApplication();
	private final ContentResolver cr = app.getContentResolver();
	private final DbHelper db = DbHelper.getInstance();

	private void addImage(long id) {
		Image i = new Image();
		i.setUploaderId(1);
		i.setImageId(id);
		db.addImage(cr, i);
	}

	private void setCreated(long id, String created) {
		ContentValues v = new ContentValues();
		v.put("created", created);
		// The created value is text in the form yyyy-MM-dd HH:mm:ss, and the row is matched by its
		// imageid column.
		cr.update(ImagesHelper.CONTENT_URI, v, "imageid=?", new String[] {String.valueOf(id)});
	}

	@Test
	public void oneTimeWipeRunsOnlyWhileClearedFlagIsUnset() {
		signIn("alice", "secret", 1);
		addImage(100);
		// With the flag unset, onCreate must clear the user id to -1, drop image 100 and set the
		// flag.
		PreferencesStorage.setClearedPrefForVersion(false);
		app.onCreate();
		assertEquals(-1, PreferencesStorage.getUserId());
		assertTrue(db.getAllUserImages(cr, 1).isEmpty());
		assertTrue(PreferencesStorage.getClearedPrefForVersion());

		signIn("alice", "secret", 1);
		addImage(101);
		// The flag is now set, so this onCreate must leave the new sign-in and image 101 alone.
		app.onCreate();
		assertEquals(1, PreferencesStorage.getUserId());
		assertEquals(1, db.getAllUserImages(cr, 1).size());
	}

	@Test
	public void startRemovesEntriesOlderThanThreeDays() throws Exception {
		addImage(100);
		addImage(101);
		addImage(102);
		setCreated(100, "2000-01-01 00:00:00");
		// Image 100 is far past the limit, and image 101 is 2 × 86400000 ms old, inside three
		// days. Image 102 keeps the created value that addImage gives it.
		setCreated(101, new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() - 2 * 86400000L)));
		app.onCreate();
		// The pruning finishes asynchronously, so the test polls until only 101 and 102 remain.
		waitFor(() -> db.getAllUserImages(cr, 1).size() == 2);
		assertEquals(101, db.getAllUserImages(cr, 1).get(1).getImageId());
	}
}
