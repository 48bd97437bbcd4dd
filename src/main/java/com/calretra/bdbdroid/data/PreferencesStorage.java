/*
 * Keeps the app's account details, unread counters, notification and push settings, and push
 * registration state in the default SharedPreferences of the application context, behind pairs of
 * static setters and getters. Every method looks up the same store afresh through
 * DayviewsApplication.getContext(), so the class holds no state of its own and a value written by
 * one caller is seen by all others. Each setter builds its own editor, writes a single key and
 * calls commit, which saves synchronously before returning. Getters return a per-type default when
 * a key was never written. clearData wipes the store but carries the five push flags over.
 */
package com.calretra.bdbdroid.data;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.calretra.bdbdroid.DayviewsApplication;

/**
 * The key strings here, whether constants or inline literals, are the persisted identifiers.
 * Renaming one makes values saved under the old name unreachable, so the getter would silently
 * fall back to its default.
 */
public class PreferencesStorage {

	private final static String PREFERENCE_USERNAME = "username";
	private final static String PREFERENCE_PASSWORD = "password";
	private final static String PREFERENCE_USER_ID = "userid";
	private final static String PREFERENCE_EMAIL = "email";
	private final static String PREFERENCE_PREMIUM = "premium";
	private final static String PREFERENCE_DISPLAYNAME = "displayname";
	private final static String PREFERENCE_NEW_COMMENTS = "newcomments";
	private final static String PREFERENCE_NEW_PRIVATE_MESSAGES = "newprivatemessages";
	private final static String PREFERENCE_UPDATED_FRIENDS = "updatedfriends";
	private final static String PREFERENCE_UPDATED_GROUPS = "updatedgroups";
	private final static String PREFERENCE_FOLLOW_DAYVIEWS = "followdayviews";
	/**
	 * Key for the flag used by getClearedPrefForVersion and setClearedPrefForVersion. clearData
	 * removes it along with the other non-push keys, so it reads false again afterward.
	 */
	private final static String PREFERENCE_CLEARED = "cleared1337";
	/**
	 * The five push keys from here on are the only ones clearData preserves. A new key that must
	 * survive clearData has to be read before edit.clear() there and put back in the same way.
	 */
	private final static String PREFERENCE_PUSH_ALERT = "preferences_push_alert";
	private final static String PREFERENCE_PUSH_SOUND = "preferences_push_sound";
	private final static String PREFERENCE_PUSH_MESSAGES = "preferences_push_messages";
	private final static String PREFERENCE_PUSH_COMMENTS = "preferences_push_comments";
	private final static String PREFERENCE_PUSH_NEWIMAGES = "preferences_push_newimages";
	/**
	 * Registration id and its on-server flag live in the same store as everything else, so
	 * clearData removes both of them together.
	 */
	private final static String PREFERENCE_REG_ID = "registration_id";
	private final static String PREFERENCE_REG_ID_ON_SERVER = "registration_id_stored_on_server";
	private final static String PREFERENCE_APP_VERSION = "app_version";
	
	/**
	 * Used as the default only by the five push getters, so alerts, sound, messages, comments and
	 * new images all read as enabled until a value is stored.
	 */
	private final static boolean DEFAULT_PREFERENCE_BOOLEAN = true;
	/**
	 * Null, so every string getter except getRegistrationId reports an unset key as null, and
	 * callers must check before using the value.
	 */
	private final static String DEFAULT_RETURN_STRING = null;
	/**
	 * -1 lets the counter getters tell a never-written counter from a stored zero: getNewComments
	 * returns -1 before any setNewComments call and 0 after setNewComments(0).
	 */
	private final static int DEFAULT_RETURN_INT = -1;
	/**
	 * Returned by getUserId when no id has been saved, including right after clearData.
	 */
	private final static long DEFAULT_RETURN_LONG = -1;
	/**
	 * False default for the non-push boolean getters, so premium, the asked and cleared flags and
	 * every background notify option start off.
	 */
	private final static boolean DEFAULT_RETURN_BOOLEAN = false;
	
	/**
	 * Resets the store while keeping the user's push choices. The Editor applies clear before any
	 * puts at commit time regardless of call order, so the five putBoolean calls survive while
	 * everything else is removed: username, password, user id, email, counters, background and
	 * notify options, the registration id, its on-server flag and the app version.
	 */
	public static void clearData(){
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		SharedPreferences.Editor edit= userInfo.edit();
		
		// These reads must run before commit; afterwards the stored values are gone and each
		// getter would only return its true default. A flag that was never set comes back as true
		// here and is then written explicitly as true.
		boolean pushAlert = getPushAlert();
		boolean pushSound = getPushSound();
		boolean pushMessages = getPushMessages();
		boolean pushComments = getPushComments();
		boolean pushNewImages = getPushNewImages();
		
		edit.clear();
		
		edit.putBoolean(PREFERENCE_PUSH_ALERT, pushAlert);
		edit.putBoolean(PREFERENCE_PUSH_SOUND, pushSound);
		edit.putBoolean(PREFERENCE_PUSH_MESSAGES, pushMessages);
		edit.putBoolean(PREFERENCE_PUSH_COMMENTS, pushComments);
		edit.putBoolean(PREFERENCE_PUSH_NEWIMAGES, pushNewImages);
		
		// One commit applies the clear and the five puts as a single edit. Splitting them into two
		// commits would leave a moment where the push keys are absent from the store.
		edit.commit();
	}
	
	/**
	 * Like every setter here, commits one key synchronously on the calling thread, so the value is
	 * saved once the method returns. Passing null removes the key, and getUsername then returns
	 * null.
	 */
	public static void setUsername(String value){
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		SharedPreferences.Editor edit= userInfo.edit();
		
		edit.putString(PREFERENCE_USERNAME, value).commit();
	}
	
	/**
	 * Returns null until setUsername has stored a value, and again after clearData.
	 */
	public static String getUsername(){
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		return userInfo.getString(PREFERENCE_USERNAME, DEFAULT_RETURN_STRING);
	}
	
	/**
	 * Stores the value exactly as given; passing null removes the key, and clearData also removes
	 * it.
	 */
	public static void setPassword(String value){
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		SharedPreferences.Editor edit= userInfo.edit();
		
		edit.putString(PREFERENCE_PASSWORD, value).commit();
	}
	
	public static String getPassword(){
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		return userInfo.getString(PREFERENCE_PASSWORD, DEFAULT_RETURN_STRING);
	}
	
	/**
	 * Stored as a long. SharedPreferences checks the stored type on read, so reading this key with
	 * getInt instead of getLong would throw ClassCastException.
	 */
	public static void setUserId(long value){
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		SharedPreferences.Editor edit= userInfo.edit();
		
		edit.putLong(PREFERENCE_USER_ID, value).commit();
	}
	
	/**
	 * Returns -1 when no id has been stored.
	 */
	public static long getUserId(){
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		return userInfo.getLong(PREFERENCE_USER_ID, DEFAULT_RETURN_LONG);
	}
	
	public static void setEmail(String value){
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		SharedPreferences.Editor edit= userInfo.edit();
		
		edit.putString(PREFERENCE_EMAIL, value).commit();
	}
	
	public static String getEmail(){
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		return userInfo.getString(PREFERENCE_EMAIL, DEFAULT_RETURN_STRING);
	}
	
	/**
	 * getPremium falls back to false, so a store emptied by clearData reads as not premium.
	 */
	public static void setPremium(boolean value){
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		SharedPreferences.Editor edit= userInfo.edit();
		
		edit.putBoolean(PREFERENCE_PREMIUM, value).commit();
	}
	
	public static boolean getPremium(){
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		return userInfo.getBoolean(PREFERENCE_PREMIUM, DEFAULT_RETURN_BOOLEAN);
	}
	
	public static void setDisplayName(String value){
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		SharedPreferences.Editor edit= userInfo.edit();
		
		edit.putString(PREFERENCE_DISPLAYNAME, value).commit();
	}
	
	public static String getDisplayName(){
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		return userInfo.getString(PREFERENCE_DISPLAYNAME, DEFAULT_RETURN_STRING);
	}
	
	/**
	 * The four counters (new comments, private messages, updated friends, updated groups) are
	 * plain ints, and each call replaces the stored value rather than adding to it:
	 * setNewComments(2) followed by setNewComments(3) leaves 3.
	 */
	public static void setNewComments(int value){
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		SharedPreferences.Editor edit= userInfo.edit();
		
		edit.putInt(PREFERENCE_NEW_COMMENTS, value).commit();
	}
	
	/**
	 * Returns -1 when never set, which differs from a stored 0.
	 */
	public static int getNewComments(){
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		return userInfo.getInt(PREFERENCE_NEW_COMMENTS, DEFAULT_RETURN_INT);
	}
	
	public static void setNewPrivateMessages(int value){
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		SharedPreferences.Editor edit= userInfo.edit();
		
		edit.putInt(PREFERENCE_NEW_PRIVATE_MESSAGES, value).commit();
	}
	
	public static int getNewPrivateMessages(){
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		return userInfo.getInt(PREFERENCE_NEW_PRIVATE_MESSAGES, DEFAULT_RETURN_INT);
	}
	
	public static void setUpdatedFriends(int value){
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		SharedPreferences.Editor edit= userInfo.edit();
		
		edit.putInt(PREFERENCE_UPDATED_FRIENDS, value).commit();
	}
	
	public static int getUpdatedFriends(){
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		return userInfo.getInt(PREFERENCE_UPDATED_FRIENDS, DEFAULT_RETURN_INT);
	}
	
	public static void setUpdatedGroups(int value){
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		SharedPreferences.Editor edit= userInfo.edit();
		
		edit.putInt(PREFERENCE_UPDATED_GROUPS, value).commit();
	}
	
	public static int getUpdatedGroups(){
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		return userInfo.getInt(PREFERENCE_UPDATED_GROUPS, DEFAULT_RETURN_INT);
	}
	
	/**
	 * Boolean stored under the followdayviews key; getAskedFollowingDayviews reads false until it
	 * is set and again after clearData.
	 */
	public static void setAskedFollowingDayviews(boolean value){
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		SharedPreferences.Editor edit= userInfo.edit();
		
		edit.putBoolean(PREFERENCE_FOLLOW_DAYVIEWS, value).commit();
	}
	
	public static boolean getAskedFollowingDayviews(){
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		return userInfo.getBoolean(PREFERENCE_FOLLOW_DAYVIEWS, DEFAULT_RETURN_BOOLEAN);
	}
	
	
	/**
	 * For example, setUpdateFrequency(30) stores the text "30". Because the key holds a String,
	 * reading it with getInt would throw ClassCastException, so callers have to parse the returned
	 * text themselves.
	 */
	public static void setUpdateFrequency(int updateFrequency) {
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		SharedPreferences.Editor edit = userInfo.edit();

		// Stored as a string so that getUpdateFrequency can read it back
		edit.putString("preference_update_frequency", String.valueOf(updateFrequency)).commit();
	}

	/**
	 * Returns null when no frequency was ever stored or after clearData, so calling
	 * Integer.parseInt on the result would then throw NumberFormatException.
	 */
	public static String getUpdateFrequency() {
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		return userInfo.getString("preference_update_frequency", DEFAULT_RETURN_STRING);
	}
	
	
	/**
	 * The key is written inline rather than as a constant, and the getter repeats the same
	 * literal, so both must change together when the key is renamed.
	 */
	public static void setBackgroundServiceEnabled(boolean enabled) {
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		SharedPreferences.Editor edit = userInfo.edit();

		edit.putBoolean("preferences_background_update_active", enabled).commit();
	}

	public static boolean getBackgroundServiceEnabled() {
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		return userInfo.getBoolean("preferences_background_update_active", DEFAULT_RETURN_BOOLEAN);
	}
	
	
	/**
	 * The friends, messages, comments and groups notify options each store an independent boolean
	 * under their own inline key, and all of them read false when unset.
	 */
	public static void setNotifyForFriends(boolean enabled) {
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		SharedPreferences.Editor edit = userInfo.edit();

		edit.putBoolean("preferences_background_update_notify_friends", enabled).commit();
	}

	public static boolean getNotifyForFriends() {
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		return userInfo.getBoolean("preferences_background_update_notify_friends", DEFAULT_RETURN_BOOLEAN);
	}
	
	
	public static void setNotifyForMessages(boolean enabled) {
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		SharedPreferences.Editor edit = userInfo.edit();

		edit.putBoolean("preferences_background_update_notify_messages", enabled).commit();
	}

	public static boolean getNotifyForMessages() {
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		return userInfo.getBoolean("preferences_background_update_notify_messages", DEFAULT_RETURN_BOOLEAN);
	}
	
	
	public static void setNotifyForComments(boolean enabled) {
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		SharedPreferences.Editor edit = userInfo.edit();

		edit.putBoolean("preferences_background_update_notify_comments", enabled).commit();
	}

	public static boolean getNotifyForComments() {
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		return userInfo.getBoolean("preferences_background_update_notify_comments", DEFAULT_RETURN_BOOLEAN);
	}
	
	
	public static void setNotifyForGroups(boolean enabled) {
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		SharedPreferences.Editor edit = userInfo.edit();

		edit.putBoolean("preferences_background_update_notify_groups", enabled).commit();
	}

	public static boolean getNotifyForGroups() {
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		return userInfo.getBoolean("preferences_background_update_notify_groups", DEFAULT_RETURN_BOOLEAN);
	}
	
	
	/**
	 * Vibrate, LED and sound are separate keys, each read on its own with a false default, so
	 * enabling one never affects the others.
	 */
	public static void setNotifyDoVibrate(boolean enabled) {
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		SharedPreferences.Editor edit = userInfo.edit();

		edit.putBoolean("preferences_background_update_vibrate", enabled).commit();
	}

	public static boolean getNotifyDoVibrate() {
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		return userInfo.getBoolean("preferences_background_update_vibrate", DEFAULT_RETURN_BOOLEAN);
	}
	
	
	public static void setNotifyDoLED(boolean enabled) {
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		SharedPreferences.Editor edit = userInfo.edit();

		edit.putBoolean("preferences_background_update_led", enabled).commit();
	}

	public static boolean getNotifyDoLED() {
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		return userInfo.getBoolean("preferences_background_update_led", DEFAULT_RETURN_BOOLEAN);
	}
	
	
	public static void setNotifyDoSound(boolean enabled) {
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		SharedPreferences.Editor edit = userInfo.edit();

		edit.putBoolean("preferences_background_update_sound", enabled).commit();
	}

	public static boolean getNotifyDoSound() {
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		return userInfo.getBoolean("preferences_background_update_sound", DEFAULT_RETURN_BOOLEAN);
	}
	
	
	/**
	 * Stored under the show_once key; like the other background options it defaults to false and
	 * is removed by clearData.
	 */
	public static void setNotifyOnlyOnce(boolean enabled) {
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		SharedPreferences.Editor edit = userInfo.edit();

		edit.putBoolean("preferences_background_update_show_once", enabled).commit();
	}

	public static boolean getNotifyOnlyOnce() {
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		return userInfo.getBoolean("preferences_background_update_show_once", DEFAULT_RETURN_BOOLEAN);
	}
	
	
	
	/**
	 * clearData also removes this flag, so setting it to true must come after any clearData call
	 * for the value to persist.
	 */
	public static void setClearedPrefForVersion(boolean enabled) {
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		SharedPreferences.Editor edit = userInfo.edit();

		edit.putBoolean(PREFERENCE_CLEARED, enabled).commit();
	}

	public static boolean getClearedPrefForVersion() {
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		return userInfo.getBoolean(PREFERENCE_CLEARED, DEFAULT_RETURN_BOOLEAN);
	}
	
	
	/**
	 * Takes a boxed Boolean that is unboxed for putBoolean, so passing null throws
	 * NullPointerException before anything is written. The same holds for the other push setters
	 * and for setRegIdOnServer.
	 */
	public static void setPushAlert(Boolean value) {
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		SharedPreferences.Editor edit = userInfo.edit();

		edit.putBoolean(PREFERENCE_PUSH_ALERT, value).commit();
	}

	/**
	 * Defaults to true when unset, unlike the notify getters, which default to false.
	 */
	public static boolean getPushAlert() {
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		return userInfo.getBoolean(PREFERENCE_PUSH_ALERT, DEFAULT_PREFERENCE_BOOLEAN);
	}
	
	
	public static void setPushSound(Boolean value) {
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		SharedPreferences.Editor edit = userInfo.edit();

		edit.putBoolean(PREFERENCE_PUSH_SOUND, value).commit();
	}

	/**
	 * Like getPushAlert, reads true on a fresh store; clearData calls this before clearing so the
	 * current value is carried over.
	 */
	public static boolean getPushSound() {
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		return userInfo.getBoolean(PREFERENCE_PUSH_SOUND, DEFAULT_PREFERENCE_BOOLEAN);
	}
	
	
	public static void setPushMessages(Boolean value) {
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		SharedPreferences.Editor edit = userInfo.edit();

		edit.putBoolean(PREFERENCE_PUSH_MESSAGES, value).commit();
	}

	public static boolean getPushMessages() {
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		return userInfo.getBoolean(PREFERENCE_PUSH_MESSAGES, DEFAULT_PREFERENCE_BOOLEAN);
	}
	
	
	public static void setPushComments(Boolean value) {
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		SharedPreferences.Editor edit = userInfo.edit();

		edit.putBoolean(PREFERENCE_PUSH_COMMENTS, value).commit();
	}

	public static boolean getPushComments() {
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		return userInfo.getBoolean(PREFERENCE_PUSH_COMMENTS, DEFAULT_PREFERENCE_BOOLEAN);
	}
	

	public static void setPushNewImages(Boolean value) {
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		SharedPreferences.Editor edit = userInfo.edit();

		edit.putBoolean(PREFERENCE_PUSH_NEWIMAGES, value).commit();
	}

	public static boolean getPushNewImages() {
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		return userInfo.getBoolean(PREFERENCE_PUSH_NEWIMAGES, DEFAULT_PREFERENCE_BOOLEAN);
	}
	
	
	/**
	 * Passing null removes the key, after which getRegistrationId returns the empty string again.
	 */
	public static void setRegistrationId(String value) {
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		SharedPreferences.Editor edit = userInfo.edit();

		edit.putString(PREFERENCE_REG_ID, value).commit();
	}

	/**
	 * Falls back to the empty string instead of DEFAULT_RETURN_STRING. Since putString with null
	 * removes the key rather than storing null, this getter always returns a non-null value, and
	 * callers test for emptiness to detect a missing id.
	 */
	public static String getRegistrationId() {
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		return userInfo.getString(PREFERENCE_REG_ID, "");
	}
	
	
	/**
	 * Stored as an int under its own key; clearData removes it along with the registration id.
	 */
	public static void setAppVersion(int value) {
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		SharedPreferences.Editor edit = userInfo.edit();

		edit.putInt(PREFERENCE_APP_VERSION, value).commit();
	}

	/**
	 * Returns the literal -1 when unset, the same value as DEFAULT_RETURN_INT, so a stored version
	 * is compared against -1 after clearData.
	 */
	public static int getAppVersion() {
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		return userInfo.getInt(PREFERENCE_APP_VERSION, -1);
	}
	
	
	/**
	 * Boolean kept next to the registration id. After clearData, getRegIdOnServer reads false and
	 * getRegistrationId reads empty.
	 */
	public static void setRegIdOnServer(Boolean value) {
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		SharedPreferences.Editor edit = userInfo.edit();

		edit.putBoolean(PREFERENCE_REG_ID_ON_SERVER, value).commit();
	}

	/**
	 * Uses a literal false default, matching DEFAULT_RETURN_BOOLEAN, so an unset flag reads as not
	 * stored on the server.
	 */
	public static boolean getRegIdOnServer() {
		SharedPreferences userInfo = PreferenceManager.getDefaultSharedPreferences(DayviewsApplication.getContext());
		return userInfo.getBoolean(PREFERENCE_REG_ID_ON_SERVER, false);
	}
	
	
}
