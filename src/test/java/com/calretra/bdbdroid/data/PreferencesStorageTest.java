/*
 * Checks which values PreferencesStorage.clearData wipes: every value is first set away from what
 * the asserts expect, then after the call the five push flags keep what was set while login,
 * registration, app version and background settings read back as null, -1, empty or false.
 */
package com.calretra.bdbdroid.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PreferencesStorageTest {

	@Test
	public void clearDataKeepsOnlyThePushFlags() {
		PreferencesStorage.setUsername("alice");
		PreferencesStorage.setPassword("secret");
		PreferencesStorage.setUserId(1);
		PreferencesStorage.setRegistrationId("reg-1");
		PreferencesStorage.setAppVersion(7);
		PreferencesStorage.setRegIdOnServer(true);
		PreferencesStorage.setBackgroundServiceEnabled(true);
		// The push flags alternate false and true, so resetting them all to any one value would
		// fail at least one assertion below.
		PreferencesStorage.setPushAlert(false);
		PreferencesStorage.setPushSound(true);
		PreferencesStorage.setPushMessages(false);
		PreferencesStorage.setPushComments(true);
		PreferencesStorage.setPushNewImages(false);

		PreferencesStorage.clearData();

		assertFalse(PreferencesStorage.getPushAlert());
		assertTrue(PreferencesStorage.getPushSound());
		assertFalse(PreferencesStorage.getPushMessages());
		assertTrue(PreferencesStorage.getPushComments());
		assertFalse(PreferencesStorage.getPushNewImages());
		assertNull(PreferencesStorage.getUsername());
		assertNull(PreferencesStorage.getPassword());
		assertEquals(-1, PreferencesStorage.getUserId());
		assertEquals("", PreferencesStorage.getRegistrationId());
		assertEquals(-1, PreferencesStorage.getAppVersion());
		assertFalse(PreferencesStorage.getRegIdOnServer());
		assertFalse(PreferencesStorage.getBackgroundServiceEnabled());
		// ClearedPrefForVersion is never set above, so this only shows it reads false after
		// clearData.
		assertFalse(PreferencesStorage.getClearedPrefForVersion());
	}
}
