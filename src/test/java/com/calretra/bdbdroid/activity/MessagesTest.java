/*
 * Drives the private-messages screens against a running test server while signed in as user 1. It
 * covers the inbox, one conversation's history and the compose dialog. Each screen is built by
 * open, which waits for the list adapter to fill. The rows are read back through rows as "name:
 * text" lines, so a whole list compares as one string. The tests check both what the screen shows
 * and what the server reports afterwards, such as the count of new messages.
 */
package com.calretra.bdbdroid.activity;

import static com.calretra.bdbdroid.activity.ImageViewerTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.ServerTestBase;
import com.calretra.bdbdroid.activity.messages.MessagesActivity;
import com.calretra.bdbdroid.data.API;
import com.calretra.bdbdroid.data.PreferencesStorage;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MessagesTest extends ServerTestBase {
	/**
	 * Menu item id the test clicks to open the compose dialog.
	 */
	private static final int COMPOSE = 1;

	/**
	 * Every test here runs signed in as user 1.
	 */
	@Before
	public void signInAsAlice() {
		signIn("alice", "secret", 1);
	}

	/** Each row as "name: text". */
	static String rows(MessagesActivity a) {
		ListView list = (ListView) a.findViewById(android.R.id.list);
		StringBuilder b = new StringBuilder();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Each row is built fresh from the adapter with a null convertView, so its text comes
			// from the bound data and not from a recycled view.
			View row = list.getAdapter().getView(i, null, list);
			b.append(text(row, R.id.message_row_username)).append(": ").append(text(row, R.id.message_row_text)).append('\n');
		}
		return b.toString();
	}

	static MessagesActivity open(Intent intent) throws Exception {
		MessagesActivity a = Robolectric.buildActivity(MessagesActivity.class, intent).setup().get();
		// The activity fills its list asynchronously; returning earlier would let rows() see an
		// empty adapter and return an empty string.
		waitFor(() -> ((ListView) a.findViewById(android.R.id.list)).getAdapter().getCount() > 0);
		return a;
	}

	@Test
	public void inboxListsMessagesMarksThemReadAndRowOpensHistory() throws Exception {
		MessagesActivity inbox = open(new Intent());
		assertEquals("Carol: Nice sunset photo\nBob: Hi Alice, coffee tomorrow?\n", rows(inbox));
		// The status is asked of the server after the inbox was shown, so a zero count shows that
		// showing the inbox itself marked the messages as read.
		api(() -> { API.getInstance().getMyStatus(); return null; });
		assertEquals(0, PreferencesStorage.getNewPrivateMessages());

		((ListView) inbox.findViewById(android.R.id.list)).performItemClick(null, 1, 1);
		Intent next = shadowOf(inbox).getNextStartedActivity();
		assertEquals(2, next.getLongExtra("userid", -1));
		assertEquals("bob", next.getStringExtra("username"));
		// the other test may have added a newer message to this history
		assertTrue(rows(open(next)).endsWith("Alice: Sure, at ten!\nBob: Hi Alice, coffee tomorrow?\n"));
	}

	@Test
	public void composeSendsToTheUserAndRefusesEmptyText() throws Exception {
		MessagesActivity history = open(new Intent().putExtra("userid", 2L).putExtra("username", "bob"));
		shadowOf(history).clickMenuItem(COMPOSE);
		// The compose dialog comes prefilled with the conversation partner's username.
		AlertDialog d = dialog(history);
		assertEquals("bob", ((EditText) d.findViewById(R.id.username)).getText().toString());
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling runs the click's posted work, including the toast, before the toast text is read.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(history.getString(R.string.cannot_send_empty_message), ShadowToast.getTextOfLatestToast());

		shadowOf(history).clickMenuItem(COMPOSE);
		d = dialog(history);
		((EditText) d.findViewById(R.id.text)).setText("See you there");
		d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// A sent message appears as the top row of the history, and the wait covers the round trip
		// to the server.
		waitFor(() -> rows(history).startsWith("Alice: See you there\n"));
		assertEquals(history.getString(R.string.message_sent), ShadowToast.getTextOfLatestToast());
	}

	static AlertDialog dialog(MessagesActivity a) {
		// The dialog fragment is added through a fragment transaction, so the main looper must run
		// before findFragmentByTag can return it.
		shadowOf(Looper.getMainLooper()).idle();
		return (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("message")).getDialog();
	}
}
