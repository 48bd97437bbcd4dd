/*
 * Shows the profile of one user or group, picked by the "id" and "group" arguments, and fetches it
 * again in the background. onCreate reads the arguments and onCreateView binds the views.
 * onActivityCreated then calls loadInfo to show any info already held and starts RetrieveInfoTask.
 * When the task succeeds it stores the result in info and calls loadInfo again. That refills the
 * views, sets the host activity's showAddUserItem flag and invalidates the menu, so the host
 * activity rebuilds it with or without the Add item.
 */
package com.calretra.bdbdroid.activity.userorgroup;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.androidquery.AQuery;
import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.activity.base.BaseFragment;
import com.calretra.bdbdroid.data.API;
import com.calretra.bdbdroid.data.APIException;
import com.calretra.bdbdroid.data.PreferencesStorage;
import com.calretra.bdbdroid.data.object.UserOrGroupInfo;
import com.calretra.bdbdroid.data.response.InfoResponse;

public class UserOrGroupProfileFragment extends BaseFragment
{
	/**
	 * These ids are used both when items are added in onCreateOptionsMenu and when they are
	 * dispatched in onOptionsItemSelected, so the two must stay distinct.
	 */
	private static final int ADD_MENU_ITEM = 2;
	private static final int REFRESH_MENU_ITEM = 4;
	/**
	 * The combined flags keep the item in the action bar and show its title beside the icon.
	 */
	private static final int MENU_ITEM_SHOWING = MenuItem.SHOW_AS_ACTION_ALWAYS
			| MenuItem.SHOW_AS_ACTION_WITH_TEXT;
	private static final int MENU_ITEM_HIDDEN = MenuItem.SHOW_AS_ACTION_NEVER | MenuItem.SHOW_AS_ACTION_WITH_TEXT;

	private boolean isGroup;
	private long id;

	ImageView avatar;

	TextView username;
	TextView name;
	TextView city;
	TextView district;
	TextView age;

	RelativeLayout infoLayout;
	RelativeLayout progressLayout;

	/**
	 * Stays null until the first fetch succeeds; while it is null, loadInfo does nothing and the
	 * Add item is not offered.
	 */
	UserOrGroupInfo info;

	/**
	 * Kept so runRetrieveInfoTask can tell whether a fetch is still pending or running.
	 */
	RetrieveInfoTask retrieveInfoTask;

	/**
	 * The framework re-creates fragments through this constructor, and in that case the values
	 * come from the arguments it restores.
	 */
	public UserOrGroupProfileFragment()
	{
	}

	public UserOrGroupProfileFragment(long id, boolean isGroup)
	{
		// The values go into the arguments Bundle rather than fields so they survive re-creation,
		// and onCreate reads them back under the same keys.
		Bundle args = new Bundle();

		args.putLong("id", id);
		args.putBoolean("group", isGroup);

		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setHasOptionsMenu(false);

		// Without arguments, id falls back to -1 and isGroup to false.
		this.id = getArguments() != null ? getArguments().getLong("id") : -1;
		this.isGroup = getArguments() != null ? getArguments().getBoolean("group", false) : false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		View v = inflater.inflate(R.layout.profile_fragment, container, false);

		this.avatar = (ImageView) v.findViewById(R.id.avatar);
		this.username = (TextView) v.findViewById(R.id.username);
		this.name = (TextView) v.findViewById(R.id.name);
		this.city = (TextView) v.findViewById(R.id.city_value);
		this.district = (TextView) v.findViewById(R.id.district_value);
		this.age = (TextView) v.findViewById(R.id.age_value);

		this.infoLayout = (RelativeLayout) v.findViewById(R.id.info_layout);
		this.progressLayout = (RelativeLayout) v.findViewById(R.id.info_progress_layout);

		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState)
	{
		super.onActivityCreated(savedInstanceState);

		// Retaining the instance keeps info and retrieveInfoTask across configuration changes, so
		// rebuilt views can be refilled at once.
		setRetainInstance(true);

		// On a first start info is null, so this shows nothing; after re-creation it refills the
		// new views from the retained info before the refresh ends.
		loadInfo();

		runRetrieveInfoTask();
	}

	@Override
	public void onCreateOptionsMenu(com.actionbarsherlock.view.Menu menu,
			com.actionbarsherlock.view.MenuInflater inflater)
	{
		// The menu is cleared first so that each invalidation does not add the items twice.
		menu.clear();

		menu.add(Menu.NONE, REFRESH_MENU_ITEM, 0, R.string.refresh)
				.setIcon(R.drawable.ic_menu_refresh).setShowAsAction(MENU_ITEM_SHOWING);

		// Show add item
		if (!isGroup
				&& info != null
				&& info.getFriend() != 1
				&& !TextUtils.equals(info.getUsername(), PreferencesStorage.getUsername()))
		{

			// This is added only for a user, not a group, whose info is loaded, whose friend value
			// is not 1 and whose username differs from the stored one.
			menu.add(Menu.NONE, ADD_MENU_ITEM, 0, R.string.add)
					.setIcon(R.drawable.ic_menu_invite).setShowAsAction(MENU_ITEM_SHOWING);
		}
	}

	@Override
	public boolean onOptionsItemSelected(com.actionbarsherlock.view.MenuItem item)
	{
		switch (item.getItemId())
		{
			case REFRESH_MENU_ITEM:
			{
				runRetrieveInfoTask();

				break;
			}
			case ADD_MENU_ITEM:
			{
				// info is not null here, because this item is only added when info is set.
				openAddUserDialog(this.info.getUsername());

				break;
			}
			default:
			{
				return super.onOptionsItemSelected(item);
			}
		}
		return false;
	}

	/**
	 * Fills the views from info and does nothing while info is null or the fragment is detached;
	 * null or empty text fields, and an age of 0, show the not_set string.
	 */
	public void loadInfo()
	{
		if (info != null && getActivity() != null)
		{
			infoLayout.setVisibility(View.VISIBLE);

			AQuery aq = new AQuery(avatar);
			aq.id(avatar).image(info.getAvatarUrl(), true, true, 0, 0, null, 0, 1f);

			if (info.getUsername() != null && info.getUsername().length() > 0)
			{
				// For example, the username "foo" is shown as "@foo".
				username.setText("@" + info.getUsername());
			}
			else
			{
				username.setText(getString(R.string.not_set));
			}

			if (info.getName() != null && info.getName().length() > 0)
			{
				name.setText(info.getName());
			}
			else
			{
				name.setText(getString(R.string.not_set));
			}

			if (info.getCity() != null && info.getCity().length() > 0)
			{
				city.setText(info.getCity());
			}
			else
			{
				city.setText(getString(R.string.not_set));
			}

			if (info.getDistrict() != null && info.getDistrict().length() > 0)
			{
				district.setText(info.getDistrict());
			}
			else
			{
				district.setText(getString(R.string.not_set));
			}

			if (info.getAge() != 0)
			{
				age.setText("" + info.getAge());
			}
			else
			{
				age.setText(getString(R.string.not_set));
			}

			// Repeats the Add-item test from onCreateOptionsMenu without the group check and
			// stores the result on the host activity.
			if (info != null && info.getFriend() != 1)
			{
				if (info != null && !TextUtils.equals(info.getUsername(), PreferencesStorage.getUsername()))
				{
					((UserOrGroupActivity) getSherlockActivity()).showAddUserItem = true;
				}
				else
				{
					((UserOrGroupActivity) getSherlockActivity()).showAddUserItem = false;
				}
			}
			else
			{
				((UserOrGroupActivity) getSherlockActivity()).showAddUserItem = false;
			}

			if (getSherlockActivity() != null)
			{
				// Invalidating the menu makes the host activity rebuild it from showAddUserItem.
				getSherlockActivity().invalidateOptionsMenu();
			}
		}
	}

	public void addUserAsFriend(final String username)
	{
		Toast.makeText(getSherlockActivity(), getString(R.string.adding_as_friend),
				Toast.LENGTH_SHORT).show();
	}

	public void addUserAsFollowing(String username)
	{
		Toast.makeText(getSherlockActivity(), getString(R.string.adding_as_follower),
				Toast.LENGTH_SHORT).show();
	}

	public void openAddUserDialog(String username)
	{
		AddUserDialogFragment df = new AddUserDialogFragment(username);

		// The target fragment lets the dialog call back into this fragment.
		df.setTargetFragment(this, 0);
		df.show(getFragmentManager(), getString(R.string.add_user));
	}

	public void runRetrieveInfoTask()
	{
		// A new task is started only when none exists or the last one has FINISHED, so a refresh
		// tapped during a fetch is ignored; a new instance is needed because an AsyncTask can run
		// only once.
		if (retrieveInfoTask == null
				|| retrieveInfoTask.getStatus() == AsyncTask.Status.FINISHED)
		{
			retrieveInfoTask = new RetrieveInfoTask();
			retrieveInfoTask.execute();
		}
	}

	class RetrieveInfoTask extends AsyncTask<Void, Void, APIException>
	{
		/**
		 * Set on the background thread and read in onPostExecute only when no exception was
		 * returned.
		 */
		InfoResponse response;

		protected void onPreExecute()
		{
			progressLayout.setVisibility(View.VISIBLE);
		}

		/**
		 * The exception is returned instead of thrown so that onPostExecute, on the UI thread, can
		 * report it.
		 */
		protected APIException doInBackground(Void... unused)
		{
			APIException e = null;
			try
			{
				if (!isGroup)
				{
					response = API.getInstance().getUserInfo(id);
				}
				else
				{
					response = API.getInstance().getGroupInfo(id);
				}
			}
			catch (APIException apiException)
			{
				e = apiException;
			}
			return e;
		}

		protected void onPostExecute(APIException e)
		{
			// The progress layout is hidden whether the fetch succeeded or failed.
			progressLayout.setVisibility(View.GONE);

			if (e == null)
			{
				info = response.getUserOrGroupInfo();
				loadInfo();
			}
			else if (getActivity() != null)
			{
				Toast.makeText(
						getActivity(),
						getString(R.string.failed_to_retrieve_user_information) + ": "
								+ e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
