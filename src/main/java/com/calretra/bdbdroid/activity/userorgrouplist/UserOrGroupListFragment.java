/*
 * Shows either the user's groups or their friends and followed users in a list, with action bar
 * tabs choosing all, friends or following for users. Each load uses the latest downloaded response
 * when the current RetrieveItemsTask holds one, saving it to the local database, and otherwise
 * reads the database; an empty result starts a download. The background task fetches from the API,
 * optionally marking everything as seen, and on success reloads the list, then drops its responses
 * so later loads fall back to the database. Tapping a row opens UserOrGroupActivity, and its
 * return reloads the list and requests another refresh.
 */
package com.calretra.bdbdroid.activity.userorgrouplist;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.ActionBar;
import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.calretra.bdbdroid.DayviewsApplication;
import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.activity.userorgroup.UserOrGroupActivity;
import com.calretra.bdbdroid.adapter.UserOrGroupListListAdapter;
import com.calretra.bdbdroid.data.API;
import com.calretra.bdbdroid.data.APIException;
import com.calretra.bdbdroid.data.DbHelper;
import com.calretra.bdbdroid.data.PreferencesStorage;
import com.calretra.bdbdroid.data.object.Group;
import com.calretra.bdbdroid.data.object.User;
import com.calretra.bdbdroid.data.object.UserOrGroupItem;
import com.calretra.bdbdroid.data.response.FriendsResponse;
import com.calretra.bdbdroid.data.response.GroupsResponse;

import java.util.ArrayList;
import java.util.Collections;

// Screen for all friends, following, or groups
public class UserOrGroupListFragment extends SherlockFragment implements ActionBar.TabListener {
	/**
	 * Menu item ids, also reused as request codes in onItemClick: 0 for users and 1 for groups,
	 * both handled in onActivityResult.
	 */
	private static final int REFRESH_MENU_ITEM = 0;
	private static final int MARK_AS_SEEN_MENU_ITEM = 1;
	
	private static final int MENU_ITEM_HIDDEN = MenuItem.SHOW_AS_ACTION_NEVER | MenuItem.SHOW_AS_ACTION_WITH_TEXT;
	private static final int MENU_ITEM_SHOWING = MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT;
	
	/**
	 * Must match the order tabs are added in onActivityCreated, since onTabSelected stores the
	 * tab's position directly as the selected tab.
	 */
	private static final int TAB_ALL = 0;
	private static final int TAB_FRIENDS = 1;
	private static final int TAB_FOLLOWING = 2;
	
	ListView lv;
	
	/**
	 * Whether to download once the screen is first set up; cleared after that one run.
	 */
	private boolean update;
	/**
	 * Most recently started task; while its responses are set they take priority over the database
	 * in the load methods.
	 */
	RetrieveItemsTask retrieveItemsTask;
	UserOrGroupListListAdapter userOrGroupListAdapter = new UserOrGroupListListAdapter(new ArrayList<UserOrGroupItem>());
	/**
	 * Used only for user lists; stays TAB_FRIENDS until a tab selection calls onTabSelected.
	 */
	private int selectedTab = TAB_FRIENDS;
	
	boolean isGroup;
	
	public UserOrGroupListFragment() {
	}
	
	/**
	 * Values go into the arguments bundle rather than fields so onCreate can read them back when
	 * the framework recreates the fragment through the no-argument constructor.
	 */
	public UserOrGroupListFragment(boolean isGroup, boolean update) {
		Bundle args = new Bundle();
		args.putBoolean("group", isGroup);
		args.putBoolean("update", update);
		setArguments(args);
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        setHasOptionsMenu(true);
        
        // Missing arguments, as with the empty constructor, mean a user list with no initial
        // download.
        if (getArguments() != null)
        	isGroup = getArguments().getBoolean("group");
        else
        	isGroup = false;
        
        if (getArguments() != null)
        	update = getArguments().getBoolean("update");
    	else
    		update = false;
    }
	
	@Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.simple_list, container, false);
		
		lv = (ListView) view.findViewById(android.R.id.list);
		
		return view;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
    	// Keeps this instance, with its adapter, tab choice and task, across activity recreation.
    	setRetainInstance(true);
		
		if (!isGroup) {
			getSherlockActivity().getSupportActionBar().setNavigationMode(ActionBar.NAVIGATION_MODE_TABS); 
			
			// Tabs are removed first so running this method again after the activity is recreated
			// does not add a second set of three.
			getSherlockActivity().getSupportActionBar().removeAllTabs();
			
			ActionBar.Tab tab = getSherlockActivity().getSupportActionBar().newTab();
			tab.setText(getString(R.string.all));
			tab.setTabListener(this);
			getSherlockActivity().getSupportActionBar().addTab(tab);
			
			tab = getSherlockActivity().getSupportActionBar().newTab();
			tab.setText(getString(R.string.friends));
			tab.setTabListener(this);
			getSherlockActivity().getSupportActionBar().addTab(tab);
			
			tab = getSherlockActivity().getSupportActionBar().newTab();
			tab.setText(getString(R.string.following));
			tab.setTabListener(this);
			getSherlockActivity().getSupportActionBar().addTab(tab);
		}
		
		initializeListLayout();
		
		// The list gets loaded no matter what
		loadCorrectList();
		
		// Check for updates if update is true
		if (update) {
			runRetrieveItemsTask(false);
			// Cleared so a later onActivityCreated on the retained instance does not download
			// again.
			update = false;
		}
	}
	
	public void initializeListLayout() {
		// Initialize listview layout
		lv.setAdapter(userOrGroupListAdapter);
		
        // The row position indexes the adapter's array, which the load methods fill with User
        // objects for user lists and Group objects for group lists; the update extra is true when
        // the row has new items, so 3 new items gives true and 0 gives false.
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
        	public void onItemClick(AdapterView<?> parent, View view, int pos, long id) {
        		// If not a group open items list for user, otherwise
        		// open the group's items
        		if (!isGroup) {
        			startActivityForResult(new Intent(getSherlockActivity(), UserOrGroupActivity.class)
    					.putExtra("userid", ((User) userOrGroupListAdapter.getArray().get(pos)).getId())
    					.putExtra("displayname", ((User) userOrGroupListAdapter.getArray().get(pos)).getDisplayName())
    					.putExtra("update", ((User) userOrGroupListAdapter.getArray().get(pos)).getNewItems() > 0), REFRESH_MENU_ITEM);
        		} else {
        			startActivityForResult(new Intent(getSherlockActivity(), UserOrGroupActivity.class)
    				.putExtra("groupid", ((Group) userOrGroupListAdapter.getArray().get(pos)).getId())
    				.putExtra("displayname", ((Group) userOrGroupListAdapter.getArray().get(pos)).getDisplayName())
    				.putExtra("update", ((Group) userOrGroupListAdapter.getArray().get(pos)).getNewItems() > 0), MARK_AS_SEEN_MENU_ITEM);
        		}
        	}
        });
	}
	
	/**
	 * Both request codes reload from the current data; a refresh is then requested for every
	 * result, and it is dropped if a task is already pending or running.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Always check for updates if another activity finished, reload the list
		// if something was changed/viewed
		if (requestCode == REFRESH_MENU_ITEM || requestCode == MARK_AS_SEEN_MENU_ITEM)
			loadCorrectList();
		else
			super.onActivityResult(requestCode, resultCode, data);
		
		runRetrieveItemsTask(false);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Clears items already in the menu so only refresh and mark-all-as-seen are shown.
		menu.clear();
		menu.add(0, REFRESH_MENU_ITEM, 0, R.string.refresh).setIcon(R.drawable.ic_menu_refresh).setShowAsAction(MENU_ITEM_SHOWING);
		menu.add(0, MARK_AS_SEEN_MENU_ITEM, 0, R.string.mark_all_as_seen).setIcon(R.drawable.ic_menu_view).setShowAsAction(MENU_ITEM_SHOWING);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean onItemSelected = false;
		
		switch(item.getItemId()) {
		case REFRESH_MENU_ITEM:
			runRetrieveItemsTask(false);
			break;
		case MARK_AS_SEEN_MENU_ITEM:
			// Marking is not started here: the confirmation dialog is given this fragment as its
			// target, and markAllAsSeen is the method that starts the marking task.
			ConfirmMarkAsSeenDialogFragment newFragment = new ConfirmMarkAsSeenDialogFragment();
			newFragment.setTargetFragment(this, 0);
			newFragment.show(getFragmentManager(), getString(R.string.mark_all_as_seen));
			break;
		default:
			onItemSelected = super.onOptionsItemSelected(item);
		}
		
		return onItemSelected;
	}
	
	/**
	 * Unlike a refresh, this request is not dropped while a plain refresh is pending or running.
	 */
	public void markAllAsSeen() {
		runRetrieveItemsTask(true);
	}
	
	public void runRetrieveItemsTask(boolean markAllAsSeen) {
    	// At most one task runs at a time. A request made while a task is pending or running is
    	// dropped, except a mark-all-as-seen request, which follows a pending or running refresh.
    	if (retrieveItemsTask == null || retrieveItemsTask.getStatus() == AsyncTask.Status.FINISHED || markAllAsSeen && !retrieveItemsTask.markAllAsSeen) {
			retrieveItemsTask = new RetrieveItemsTask(markAllAsSeen);
			retrieveItemsTask.execute();
    	}
    }
	
	/**
	 * Shows the activity's indeterminate spinner while the task is pending or running and hides it
	 * when there is no task or it has finished; does nothing while detached.
	 */
	public void checkShowProgress() {
		if (retrieveItemsTask != null && (retrieveItemsTask.getStatus() == AsyncTask.Status.RUNNING || retrieveItemsTask.getStatus() == RetrieveItemsTask.Status.PENDING)) {
			if (getSherlockActivity() != null)
				getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
		} else {
			if (getSherlockActivity() != null)
				getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
		}
	}
	
	public void loadCorrectGroups() {
		ArrayList<Group> groupsList;
		
		// Either added in the bdb db or freshly downloaded if retrieveItemsTask !null
		if (retrieveItemsTask != null && retrieveItemsTask.groupsResponse != null) {
			groupsList = retrieveItemsTask.groupsResponse.getGroups();
			
			DbHelper.getInstance().addGroupsFromList(DayviewsApplication.getContext().getContentResolver(), groupsList);
		} else {
			groupsList = DbHelper.getInstance().getAllGroups(DayviewsApplication.getContext().getContentResolver());
		}
		
		// If no groups, download again
		if (groupsList.size() == 0)
			runRetrieveItemsTask(false);
		
		// Sorted by the type's natural ordering; an empty list still replaces the adapter's old
		// contents.
		Collections.sort(groupsList);
		userOrGroupListAdapter.setArray(groupsList);
		userOrGroupListAdapter.notifyDataSetChanged();
	}
	
	public void loadCorrectUsers() {
		ArrayList<User> allUsersList = new ArrayList<User>();
		
		// Add to bdb db if not null, otherwise read from db. We still
		// need all users for the "all" case
		if (retrieveItemsTask != null && retrieveItemsTask.friendsResponse != null) {
			// Friends and following are combined here only to save them all in one database call;
			// the switch below picks which part the selected tab shows.
			allUsersList.addAll(retrieveItemsTask.friendsResponse.getFriends());
			allUsersList.addAll(retrieveItemsTask.friendsResponse.getFollowing());
			
			DbHelper.getInstance().addUsersFromList(DayviewsApplication.getContext().getContentResolver(), allUsersList);
		}
		
		ArrayList<User> usersList = new ArrayList<User>();
		
		// usersList is different based on the selected tab
		switch (selectedTab) {
		case TAB_ALL:
    		// Either added in the bdb db or freshly downloaded
    		if (retrieveItemsTask != null && retrieveItemsTask.friendsResponse != null) {
    			usersList.addAll(retrieveItemsTask.friendsResponse.getFriends());
    			usersList.addAll(retrieveItemsTask.friendsResponse.getFollowing());
    		} else
    			usersList.addAll(DbHelper.getInstance().getAllUsers(DayviewsApplication.getContext().getContentResolver()));
			
			break;
		case TAB_FRIENDS:
    		// Either added in the bdb db or freshly downloaded if retrieveItemsTask !null
    		if (retrieveItemsTask != null && retrieveItemsTask.friendsResponse != null) {
    			usersList.addAll(retrieveItemsTask.friendsResponse.getFriends());
    		} else
    			usersList.addAll(DbHelper.getInstance().getAllFriends(DayviewsApplication.getContext().getContentResolver()));
			
			break;
		case TAB_FOLLOWING:
    		// Either added in the bdb db or freshly downloaded if retrieveItemsTask !null
    		if (retrieveItemsTask != null && retrieveItemsTask.friendsResponse != null) {
    			usersList.addAll(retrieveItemsTask.friendsResponse.getFollowing());
    		} else
    			usersList.addAll(DbHelper.getInstance().getAllFollowing(DayviewsApplication.getContext().getContentResolver()));
			
			break;
		}
		
		// If the selected tab's list is empty, force a download
		if (usersList.size() == 0)
			runRetrieveItemsTask(false);
		
		// Sorted by the type's natural ordering before the adapter is updated, whichever tab
		// produced the list.
		Collections.sort(usersList);
		userOrGroupListAdapter.setArray(usersList);
		userOrGroupListAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Dispatches on isGroup, which is fixed once in onCreate.
	 */
	public void loadCorrectList() {
		if (!isGroup)
			loadCorrectUsers();
		else
			loadCorrectGroups();
	}
	
	/**
	 * Returns the API error instead of throwing it so onPostExecute on the main thread can report
	 * it; a null result means success.
	 */
	class RetrieveItemsTask extends AsyncTask<Void, Void, APIException> {
		boolean markAllAsSeen;
		/**
		 * Set in the background by doInBackground and read on the main thread by the load methods
		 * through the fragment's retrieveItemsTask field; only the one matching isGroup is ever
		 * set.
		 */
		FriendsResponse friendsResponse;
		GroupsResponse groupsResponse;
		
		RetrieveItemsTask(boolean markAllAsSeen) {
			this.markAllAsSeen = markAllAsSeen;
		}
		
		protected void onPreExecute() {
			if (getSherlockActivity() != null)
				getSherlockActivity().setSupportProgressBarIndeterminateVisibility(true);
		}
		
		/**
		 * The mark flag goes to the API call, and local unseen counts are zeroed only after that
		 * call succeeds; on failure nothing local changes and the error is returned.
		 */
		protected APIException doInBackground(Void... params) {
			try {
				if (!isGroup)
					friendsResponse = API.getInstance().getMyFriends(markAllAsSeen);
				else
					groupsResponse = API.getInstance().getMyGroups(markAllAsSeen);
			} catch (APIException e) {
				return e;
			}
			
			if (!isGroup) {
				if (markAllAsSeen) {
					// The unseen counts in the bdb db and the stored update count are reset
					// together, attached or not.
					DbHelper.getInstance().setAllFriendsUnseenZero(DayviewsApplication.getContext().getContentResolver());

					PreferencesStorage.setUpdatedFriends(0);
				} else {
					// Do nothing in this case, we'll add to the bdb db in
					// loadCorrectList
				}
			} else {
				if (markAllAsSeen) {
					DbHelper.getInstance().setAllGroupsUnseenZero(DayviewsApplication.getContext().getContentResolver());

					PreferencesStorage.setUpdatedGroups(0);
				} else {
					// Do nothing in this case, we'll add to the bdb db in
					// loadCorrectList
				}
			}
			
			return null;
		}
		
		/**
		 * The activity can be null here because the retained fragment may be detached; the list is
		 * still reloaded since the load methods use the application context.
		 */
		protected void onPostExecute(APIException result) {
			if (getSherlockActivity() != null)
				getSherlockActivity().setSupportProgressBarIndeterminateVisibility(false);
			
			if (result == null) {
				// Loading runs while this task's responses are still set, so the load methods save
				// them to the database; clearing them afterwards makes later loads read the
				// database.
				loadCorrectList();
				
				friendsResponse = null;
				groupsResponse = null;
			} else {
				if (getSherlockActivity() != null)
					Toast.makeText(getSherlockActivity(), getString(R.string.failed_to_update) + ": " + result.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Reselecting the current tab leaves the list as it is.
	 */
	@Override
	public void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Positions 0, 1 and 2 map to TAB_ALL, TAB_FRIENDS and TAB_FOLLOWING, and the list is
		// reloaded for the newly chosen tab.
		selectedTab = tab.getPosition();
		
		loadCorrectList();
	}

	@Override
	public void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}
}
