/*
 * Pages through a list of image ids with a ViewPager, one ImageViewerFragment per image, all owned
 * by one user or group id taken from the launching intent. If the list is empty or the id is
 * missing, the activity finishes at once. Each page that becomes current is marked as seen in the
 * local database and fetched again in the background. The options menu is rebuilt on every page
 * change from the flags of the current page's fragment. Every item except home is passed on to
 * that fragment, which is looked up by the tag FragmentPagerAdapter gives it.
 */
package com.calretra.bdbdroid.activity.imageviewer;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.activity.base.BaseActivity;
import com.calretra.bdbdroid.activity.main.MainActivity;
import com.calretra.bdbdroid.data.API;
import com.calretra.bdbdroid.data.APIException;
import com.calretra.bdbdroid.data.DbHelper;
import com.calretra.bdbdroid.data.response.ImageResponse;

import java.util.ArrayList;

public class ImageViewerActivity extends BaseActivity {
	/**
	 * The active fragment gets the same MenuItem, so these are the values its getItemId returns.
	 */
	private final int REFRESH_MENU_ITEM = 0;
	private final int COMPOSE_MENU_ITEM = 1;
	private final int GEO_MENU_ITEM = 2;
	private final int SHARE_MENU_ITEM = 3;
	private final int DELETE_MENU_ITEM = 4;
	
	/**
	 * With neither ALWAYS nor IF_ROOM set, these items stay in the overflow menu.
	 */
	private static final int MENU_ITEM_HIDDEN = MenuItem.SHOW_AS_ACTION_WITH_TEXT;
	private static final int MENU_ITEM_SHOWING =
		MenuItem.SHOW_AS_ACTION_ALWAYS 
		| MenuItem.SHOW_AS_ACTION_WITH_TEXT;

	ImagesAdapter adapter;
	ViewPager pager;
	/**
	 * A pager position is the index into this list.
	 */
	ArrayList<Long> imageIds = new ArrayList<Long>();
	/**
	 * Owner of the images, a user id or a group id depending on isGroup; -1 means none was
	 * supplied.
	 */
	long id;
	boolean isGroup;
	
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.image_viewer);

		this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// Unchecked cast; the "images" extra must be a serialized ArrayList<Long>.
		this.imageIds = (ArrayList<Long>) this.getIntent().getSerializableExtra("images");

		if (this.imageIds == null || this.imageIds.size() < 1) {
			Toast.makeText(this.getApplicationContext(), this.getString(R.string.need_some_images_to_show), Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}

		this.id = this.getIntent().getLongExtra("id", -1);

		if (this.id == -1) {
			Toast.makeText(this.getApplicationContext(), this.getString(R.string.no_user_supplied), Toast.LENGTH_SHORT).show();
			this.finish();
			return;
		}

		this.isGroup = this.getIntent().getBooleanExtra("group", false);
		
		// Must be in 0..size-1, because imageIds.get uses it directly at the end of onCreate.
		final int initialPosition = this.getIntent().getIntExtra("initial", 0);

		this.adapter = new ImagesAdapter(this.getSupportFragmentManager());

		this.pager = (ViewPager) this.findViewById(R.id.pager);
		this.pager.setAdapter(this.adapter);

		// Keeps up to two pages on each side of the current one attached, so their fragments stay
		// findable by tag.
		this.pager.setOffscreenPageLimit(2);

		// This is set before the listener is attached, so onPageSelected does not fire for the
		// first page; the markAsSeen call below covers it.
		this.pager.setCurrentItem(initialPosition, false);

		this.pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrolled(final int position,
				final float positionOffset, final int positionOffsetPixels) {
				// Do nothing
			}

			@Override
			public void onPageSelected(final int position) {
				markAsSeen(imageIds.get(position), id, isGroup);
				// Rebuilds the menu so the geo and delete items match the newly selected fragment.
				supportInvalidateOptionsMenu();
			}

			@Override
			public void onPageScrollStateChanged(final int state) {
				// Do nothing
			}
		});

		this.markAsSeen(this.imageIds.get(initialPosition), this.id, this.isGroup);
	}
	
	@Override
	public boolean onPrepareOptionsMenu(final Menu menu) {
		// Clearing first lets each call rebuild the menu from scratch without adding duplicate
		// items.
		menu.clear();
		
		// This is null while the current page's fragment is not yet created, and then the geo and
		// delete items are left out.
		final ImageViewerFragment fragment =
			(ImageViewerFragment) adapter.getActiveFragment(pager, pager.getCurrentItem());

		menu.add(Menu.NONE, REFRESH_MENU_ITEM, Menu.NONE, R.string.refresh)
			.setIcon(R.drawable.ic_menu_refresh)
			.setShowAsAction(MENU_ITEM_SHOWING);
		
		if (fragment != null && fragment.showGeotagItem) {
			menu.add(Menu.NONE, GEO_MENU_ITEM, Menu.NONE, R.string.see_on_map)
				.setIcon(R.drawable.ic_menu_compass)
				.setShowAsAction(MENU_ITEM_HIDDEN);					
		}
		
		menu.add(Menu.NONE, SHARE_MENU_ITEM, Menu.NONE, R.string.share)
			.setIcon(R.drawable.ic_menu_share)
			.setShowAsAction(MENU_ITEM_HIDDEN);
		
		if (fragment != null && fragment.showDeleteItem) {
			menu.add(Menu.NONE, DELETE_MENU_ITEM, Menu.NONE, R.string.delete)
				.setIcon(R.drawable.ic_menu_delete)
				.setShowAsAction(MENU_ITEM_HIDDEN);
		}

		menu.add(Menu.NONE, COMPOSE_MENU_ITEM, Menu.NONE, R.string.add_comment)
			.setIcon(R.drawable.ic_menu_start_conversation)
			.setShowAsAction(MENU_ITEM_SHOWING);

		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Marks the image as seen locally first, then starts a background API fetch for the same
	 * image.
	 */
	public void markAsSeen(final long imageId, final long id, final boolean isGroup) {
		// Set the image as seen in the db
		if (!isGroup) {
			DbHelper.getInstance().setFriendImageAsSeen(this.getContentResolver(), id, imageId);
		} else {
			DbHelper.getInstance().setGroupImageAsSeen(this.getContentResolver(), id, imageId);
		}

		// Get the image information
		new MarkAsSeenTask(imageId, id, isGroup).execute();
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// app icon in action bar clicked; go home
			Intent intent = new Intent(this, MainActivity.class);
			// If MainActivity is already in the back stack, the activities above it are finished
			// instead of a new copy being stacked.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			this.startActivity(intent);
			return true;
		// All five custom items are forwarded unchanged to the current page's fragment.
		case REFRESH_MENU_ITEM:
			((SherlockFragment) adapter.getActiveFragment(pager, pager.getCurrentItem())).onOptionsItemSelected(item);
			return true;
		case COMPOSE_MENU_ITEM:
			((SherlockFragment) adapter.getActiveFragment(pager, pager.getCurrentItem())).onOptionsItemSelected(item);
			return true;
		case GEO_MENU_ITEM:
			((SherlockFragment) adapter.getActiveFragment(pager, pager.getCurrentItem())).onOptionsItemSelected(item);
			return true;
		case SHARE_MENU_ITEM:
			((SherlockFragment) adapter.getActiveFragment(pager, pager.getCurrentItem())).onOptionsItemSelected(item);
			return true;
		case DELETE_MENU_ITEM:
			((SherlockFragment) adapter.getActiveFragment(pager, pager.getCurrentItem())).onOptionsItemSelected(item);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public class ImagesAdapter extends FragmentPagerAdapter {
		public ImagesAdapter(final FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return imageIds.size();
		}

		@Override
		public Fragment getItem(final int position) {
			// FragmentPagerAdapter calls this only when no fragment with that position's tag
			// exists yet.
			ImageViewerFragment f = new ImageViewerFragment();
			f.setArgs(imageIds.get(position), id, isGroup);
			return f;
		}
		
		/**
		 * Returns null if the page at that position has not been created yet. For a pager with id
		 * 42 and position 3, the tag is "android:switcher:42:3".
		 */
		public Fragment getActiveFragment(ViewPager container, int position) {
			final String name = makeFragmentName(container.getId(), position);
			return getSupportFragmentManager().findFragmentByTag(name);
		}

		private String makeFragmentName(final int viewId, final int index) {
			// This must match the tag format FragmentPagerAdapter uses internally, or no fragment
			// will be found.
			return "android:switcher:" + viewId + ":" + index;
		}
	}

	class MarkAsSeenTask extends AsyncTask<Void, Void, APIException> {
		private long imageId;
		private long id;
		private boolean isGroup;
		public ImageResponse response;

		MarkAsSeenTask(final long imageId, final long id, final boolean isGroup) {
			this.imageId = imageId;
			this.id = id;
			this.isGroup = isGroup;
		}

		/**
		 * Runs off the UI thread. It returns the caught APIException, or null on success, and
		 * response is set only on success.
		 */
		@Override
		protected APIException doInBackground(final Void... v) {
			APIException error = null;
			
			try {
				// Chooses the user or group endpoint to match the mark made in the database.
				if (!this.isGroup) {
					this.response = API.getInstance().getUserImage(this.id, this.imageId, true);
				} else {
					this.response = API.getInstance().getGroupImage(this.id, this.imageId, true);
				}
			} catch (APIException e) {
				error = e;
				e.printStackTrace();
			}

			return error;
		}
	}
}
