/*
 * Checks that a Notification built from a push Bundle reads sound, loc-key and loc-args out of the
 * JSON string under "aps" and copies commentid, diarykey and type as given. The parsed parts come
 * back null when aps lacks them or is not JSON at all.
 */
package com.calretra.bdbdroid.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.os.Bundle;

import com.calretra.bdbdroid.data.object.Notification;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NotificationTest {

	/**
	 * Every case shares these plain extras, so only the aps string varies between the three
	 * checks.
	 */
	static Notification push(String aps) {
		Bundle b = new Bundle();
		b.putString("aps", aps);
		b.putString("commentid", "200");
		b.putString("diarykey", "1");
		b.putString("type", "comment");
		return new Notification(b);
	}

	@Test
	public void apsGivesKeyArgsAndSoundAndMissingPartsStayNull() {
		Notification n = push("{\"sound\":\"default\",\"alert\":{\"loc-key\":\"NewCommentNotification\",\"loc-args\":[\"Bob\",\"Lovely!\"]}}");
		assertEquals("NewCommentNotification", n.getLocKey());
		assertArrayEquals(new String[] {"Bob", "Lovely!"}, n.getLocArgs());
		assertEquals("default", n.getSound());
		assertEquals("200", n.getCommentid());
		assertEquals("1", n.getDiaryid());
		assertEquals("comment", n.getType());

		n = push("{\"sound\":\"default\"}");
		assertEquals("default", n.getSound());
		assertNull(n.getLocKey());
		assertNull(n.getLocArgs());

		// An aps that cannot be parsed must not throw or drop the plain extras: commentid still
		// comes through.
		n = push("not json");
		assertNull(n.getSound());
		assertNull(n.getLocKey());
		assertEquals("200", n.getCommentid());
	}
}
