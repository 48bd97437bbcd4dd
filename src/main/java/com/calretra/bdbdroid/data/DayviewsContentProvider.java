/*
 * Serves a local SQLite store of friends, groups and images through Android's ContentProvider
 * interface, with each table reached by its own content URI under AUTHORITY. Each query, insert,
 * update and delete resolves the URI with sUriMatcher to a table name, then runs the matching
 * SQLiteDatabase call on a database from DatabaseHelper. DatabaseHelper builds the three tables on
 * first open and drops and rebuilds them when the version rises. Writes notify the
 * ContentResolver, so cursors returned by query, which watch the table URI, learn to reload. The
 * nested helper classes hold the URIs and column names clients use, and the same names feed the
 * CREATE TABLE strings and projection maps, so all three must agree.
 */
package com.calretra.bdbdroid.data;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.provider.BaseColumns;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;

public class DayviewsContentProvider extends ContentProvider {

	public static final String AUTHORITY = "com.calretra.bdbdroid.data.dayviewscontentprovider";
	
	private DatabaseHelper dbHelper;
	
	private static final String FRIENDS_TABLE_NAME = "friends";
	/**
	 * The key column is written literally as userid and must stay equal to
	 * FriendsHelper.FRIEND_ID. As INTEGER PRIMARY KEY it aliases SQLite's rowid, so the id a
	 * client supplies is the id insert returns. IF NOT EXISTS lets the statement run harmlessly on
	 * a database that already has the table.
	 */
	static final String CREATE_TABLE_FRIENDS = 
					"CREATE TABLE IF NOT EXISTS " + FRIENDS_TABLE_NAME +
					" (userid INTEGER PRIMARY KEY," + 
					FriendsHelper.NAME + " TEXT," + 
					FriendsHelper.USERNAME + " TEXT," + 
					FriendsHelper.DISPLAYNAME + " TEXT," +
					FriendsHelper.AVATAR_URL + " TEXT," + 
					FriendsHelper.UNSEEN_IMAGES_COUNT + " INTEGER," +
					FriendsHelper.DAYVIEWS_LINK + " TEXT," +
					FriendsHelper.USER_TYPE + " INTEGER," +
					"created DATE" + ");";

	private static final String GROUPS_TABLE_NAME = "groups";
	/**
	 * Same layout as the friends table: groupid is the rowid alias and must match
	 * GroupsHelper.GROUP_ID, and the created column is filled only by insert.
	 */
	static final String CREATE_TABLE_GROUPS = 
					"CREATE TABLE IF NOT EXISTS " + GROUPS_TABLE_NAME + 
					" (groupid INTEGER PRIMARY KEY," + 
					GroupsHelper.NAME + " TEXT," + 
					GroupsHelper.AVATAR_URL + " TEXT," + 
					GroupsHelper.NEW_IMAGES + " INTEGER," + 
					GroupsHelper.IMAGES_PER_WEEK + " INTEGER," + 
					GroupsHelper.IMAGES_PER_DAY + " INTEGER," + 
					GroupsHelper.NUMBER_OF_MEMBERS + " INTEGER," + 
					GroupsHelper.ALLOWED_TO_UPLOAD + " INTEGER," +
					"created DATE" + ");";

	private static final String IMAGES_TABLE_NAME = "images";
	/**
	 * Here userid, the column named by ImagesHelper.USER_ID, is an ordinary INTEGER rather than
	 * the key; imageid is the rowid alias.
	 */
	static final String CREATE_TABLE_IMAGES = 
					"CREATE TABLE IF NOT EXISTS " + IMAGES_TABLE_NAME + 
					" (imageid INTEGER PRIMARY KEY," + 
					ImagesHelper.USER_ID + " INTEGER," +
					ImagesHelper.THUMBNAIL_URL + " TEXT," + 
					ImagesHelper.IMAGE_UNSEEN + " INTEGER," + 
					"created DATE" + ");";
	
	private static final String DATABASE_NAME = "dayviews_android.db";
	/**
	 * DatabaseHelper compares this with the version stored in the database file, and raising it
	 * makes onUpgrade drop all three tables, losing every cached row.
	 */
	private static final int DATABASE_VERSION = 12345678;
	
    /**
     * SimpleDateFormat is not thread-safe, and this one instance is shared by every insert on this
     * provider, so each insert formats under its lock.
     */
    SimpleDateFormat dateFormat = new SimpleDateFormat( "yyyy-MM-dd HH:mm:ss" );
	
	private static final int FRIENDS = 1;
	private static final int GROUPS = 2;
	private static final int IMAGES = 3;
	
	/**
	 * Only the bare table paths are registered, so a URI with an id appended, like the one insert
	 * returns, gets NO_MATCH.
	 */
	private static final UriMatcher sUriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
	private static HashMap<String, String> friendsProjectionMap;
	private static HashMap<String, String> groupsProjectionMap;
	private static HashMap<String, String> imagesProjectionMap;

	static
	{
		sUriMatcher.addURI(AUTHORITY, "friends", FRIENDS);
		sUriMatcher.addURI(AUTHORITY, "groups", GROUPS);
		sUriMatcher.addURI(AUTHORITY, "images", IMAGES);

		// SQLiteQueryBuilder rejects any requested column missing from the table's map, so created
		// and _id cannot be selected; a null projection returns exactly the mapped columns.
		friendsProjectionMap = new HashMap<String, String>();
		friendsProjectionMap.put(FriendsHelper.FRIEND_ID, FriendsHelper.FRIEND_ID);
		friendsProjectionMap.put(FriendsHelper.NAME, FriendsHelper.NAME);
		friendsProjectionMap.put(FriendsHelper.USERNAME, FriendsHelper.USERNAME);
		friendsProjectionMap.put(FriendsHelper.DISPLAYNAME, FriendsHelper.DISPLAYNAME);
		friendsProjectionMap.put(FriendsHelper.AVATAR_URL, FriendsHelper.AVATAR_URL);
		friendsProjectionMap.put(FriendsHelper.UNSEEN_IMAGES_COUNT, FriendsHelper.UNSEEN_IMAGES_COUNT);
		friendsProjectionMap.put(FriendsHelper.DAYVIEWS_LINK, FriendsHelper.DAYVIEWS_LINK);
		friendsProjectionMap.put(FriendsHelper.USER_TYPE, FriendsHelper.USER_TYPE);

		groupsProjectionMap = new HashMap<String, String>();
		groupsProjectionMap.put(GroupsHelper.GROUP_ID, GroupsHelper.GROUP_ID);
		groupsProjectionMap.put(GroupsHelper.NAME, GroupsHelper.NAME);
		groupsProjectionMap.put(GroupsHelper.NEW_IMAGES, GroupsHelper.NEW_IMAGES);
		groupsProjectionMap.put(GroupsHelper.IMAGES_PER_WEEK, GroupsHelper.IMAGES_PER_WEEK);
		groupsProjectionMap.put(GroupsHelper.AVATAR_URL, GroupsHelper.AVATAR_URL);
		groupsProjectionMap.put(GroupsHelper.IMAGES_PER_DAY, GroupsHelper.IMAGES_PER_DAY);
		groupsProjectionMap.put(GroupsHelper.NUMBER_OF_MEMBERS, GroupsHelper.NUMBER_OF_MEMBERS);
		groupsProjectionMap.put(GroupsHelper.ALLOWED_TO_UPLOAD, GroupsHelper.ALLOWED_TO_UPLOAD);

		imagesProjectionMap = new HashMap<String, String>();
		imagesProjectionMap.put(ImagesHelper.IMAGE_ID, ImagesHelper.IMAGE_ID);
		imagesProjectionMap.put(ImagesHelper.THUMBNAIL_URL, ImagesHelper.THUMBNAIL_URL);
		imagesProjectionMap.put(ImagesHelper.IMAGE_UNSEEN, ImagesHelper.IMAGE_UNSEEN);
		imagesProjectionMap.put(ImagesHelper.USER_ID, ImagesHelper.USER_ID);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The -1 survives only when the URI matches no table, and the change notification below is
		// still sent in that case.
		int count = -1;

		switch(sUriMatcher.match(uri))
		{
		case FRIENDS:
			count = db.delete(FRIENDS_TABLE_NAME, selection, selectionArgs);
			break;
		case GROUPS:
			count = db.delete(GROUPS_TABLE_NAME, selection, selectionArgs);
			break;
		case IMAGES:
			count = db.delete(IMAGES_TABLE_NAME, selection, selectionArgs);
			break;
		}

		getContext().getContentResolver().notifyChange(uri, null);
		return count;

	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues initialValues) {
		ContentValues values;
		if (initialValues != null)
		{
			// Copying keeps the added created value out of the caller's ContentValues.
			values = new ContentValues(initialValues);
		}
		else
		{
			values = new ContentValues();
		}
		
		SQLiteDatabase db = dbHelper.getWritableDatabase();
	    // The stamp is 19 characters in the format's pattern, in the device's default time zone,
	    // and it overwrites any created value the caller passed.
	    Date date = new Date();
	    
		//Stamp the row with its creation time
	    synchronized (dateFormat) {
	    	values.put("created", dateFormat.format(date));
	    }
		
	    long rowId = -1; 

		switch (sUriMatcher.match(uri))
		{
		case FRIENDS:
			rowId = db.insert(FRIENDS_TABLE_NAME, null, values);
			break;
		case GROUPS:
			rowId = db.insert(GROUPS_TABLE_NAME, null, values);
			break;
		case IMAGES:
			rowId = db.insert(IMAGES_TABLE_NAME, null, values);
			break;
		}
			
		Uri noteUri = null;
		// db.insert returns -1 on failure, and rowId stays -1 for an unmatched URI, so both give a
		// null result with no notification. A friend inserted with userid 42 yields the table URI
		// with /42 appended, because userid is the rowid.
		if (rowId > 0)
		{
			noteUri = ContentUris.withAppendedId(uri, rowId);
			// Cursors from query register on the table URI with descendants included, so this
			// notification on the child URI still reaches them.
			getContext().getContentResolver().notifyChange(noteUri, null);
		}

		return noteUri;
		
	}

	@Override
	public boolean onCreate() {
		// Only constructs the helper; the database is opened, and created or upgraded, on the
		// first getReadableDatabase or getWritableDatabase call.
		dbHelper = new DatabaseHelper(getContext());
		return true;
	}

	public void onCreate(SQLiteDatabase db) {
		db.execSQL(CREATE_TABLE_FRIENDS);
		db.execSQL(CREATE_TABLE_GROUPS);
		db.execSQL(CREATE_TABLE_IMAGES);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
		SQLiteDatabase db = dbHelper.getReadableDatabase();

		switch(sUriMatcher.match(uri))
		{
		case FRIENDS:
			qb.setTables(FRIENDS_TABLE_NAME);
			qb.setProjectionMap(friendsProjectionMap);
			break;
		case GROUPS:
			qb.setTables(GROUPS_TABLE_NAME);
			qb.setProjectionMap(groupsProjectionMap);
			break;
		case IMAGES:
			qb.setTables(IMAGES_TABLE_NAME);
			qb.setProjectionMap(imagesProjectionMap);
			break;
		}

		// groupBy and having are null, and selection, selectionArgs and sortOrder pass through
		// unchanged, with requested columns checked against the map set above.
		Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, sortOrder);
		// Ties the cursor to the same table URI that delete, update and insert notify on, so it
		// hears their changes.
		c.setNotificationUri(getContext().getContentResolver(), uri);
		return c;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		// Unlike insert, update adds no created value, so a row keeps the time of its first insert
		// unless the caller supplies one.
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		int count = -1;

		switch(sUriMatcher.match(uri)) 
		{
		case FRIENDS:
			count = db.update(FRIENDS_TABLE_NAME, values, selection, selectionArgs);
			break;
		case GROUPS:
			count = db.update(GROUPS_TABLE_NAME, values, selection, selectionArgs);
			break;
		case IMAGES:
			count = db.update(IMAGES_TABLE_NAME, values, selection, selectionArgs);
			break;
		}

		// Notifies the table URI even when count is 0, so watching cursors may requery with
		// nothing changed.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;

	}
	
	/**
	 * Client contract for the friends table: CONTENT_URI is the path sUriMatcher maps to FRIENDS,
	 * and the string constants are the column names used by the schema and projection map.
	 */
	public static class FriendsHelper implements BaseColumns
	{
		private FriendsHelper() {}
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/friends");
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.calretra.friends";
		public static final String FRIEND_ID = "userid";
		public static final String NAME = "name";
		public static final String USERNAME = "username";
		public static final String DISPLAYNAME = "displayname";
		public static final String AVATAR_URL = "avatar_url";
		public static final String UNSEEN_IMAGES_COUNT = "unseen_images_count";
		public static final String DAYVIEWS_LINK = "dayviews_link";
		public static final String USER_TYPE = "user_type";
	}

	/**
	 * Client contract for the groups table, with CONTENT_URI mapped to GROUPS and names shared
	 * with CREATE_TABLE_GROUPS.
	 */
	public static class GroupsHelper implements BaseColumns
	{
		private GroupsHelper() {}
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/groups");
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.calretra.groups";
		public static final String GROUP_ID = "groupid";
		public static final String NAME = "name";
		public static final String AVATAR_URL = "avatar_url";
		public static final String NEW_IMAGES = "new_images";
		public static final String IMAGES_PER_WEEK = "images_per_week";
		public static final String IMAGES_PER_DAY = "images_per_day";
		public static final String NUMBER_OF_MEMBERS = "number_of_members";
		public static final String ALLOWED_TO_UPLOAD = "allowed_to_upload";
	}

	/**
	 * Client contract for the images table, with CONTENT_URI mapped to IMAGES and names shared
	 * with CREATE_TABLE_IMAGES.
	 */
	public static class ImagesHelper implements BaseColumns
	{
		private ImagesHelper(){}
		public static final Uri CONTENT_URI = Uri.parse("content://" + AUTHORITY + "/images");
		public static final String CONTENT_TYPE = "vnd.android.cursor.dir/vnd.calretra.images";
		public static final String IMAGE_ID = "imageid";
		public static final String THUMBNAIL_URL = "thumb_url";
		public static final String IMAGE_UNSEEN = "unseen";
		public static final String USER_ID = "userid";
	}

	private static class DatabaseHelper extends SQLiteOpenHelper
	{
		public DatabaseHelper(Context context) {
			// The null factory makes the database hand out its default cursor type.
			super(context, DATABASE_NAME, null, DATABASE_VERSION);
		}

		@Override
		public void onCreate(SQLiteDatabase db) {
			db.execSQL(CREATE_TABLE_FRIENDS);
			db.execSQL(CREATE_TABLE_GROUPS);
			db.execSQL(CREATE_TABLE_IMAGES);
		}

		@Override
		public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
			// The drops must come first, because the IF NOT EXISTS statements in onCreate would
			// otherwise leave the old tables and their schema in place.
			db.execSQL("DROP TABLE IF EXISTS " + FRIENDS_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + GROUPS_TABLE_NAME);
			db.execSQL("DROP TABLE IF EXISTS " + IMAGES_TABLE_NAME);
			onCreate(db);
		}
	}
}
