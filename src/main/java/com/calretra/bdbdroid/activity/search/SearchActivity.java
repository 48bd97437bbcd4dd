/*
 * Runs a user search with the query from the launching intent and shows the results in a plain
 * ListView. Tapping a row opens UserOrGroupActivity with that user's id and display name.
 * SearchTask does the API call off the UI thread and returns either null or the APIException. The
 * outcome is then applied to the shared adapter on the UI thread.
 */
package com.calretra.bdbdroid.activity.search;

import android.app.SearchManager;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.activity.base.BaseActivity;
import com.calretra.bdbdroid.activity.userorgroup.UserOrGroupActivity;
import com.calretra.bdbdroid.adapter.SearchUserAdapter;
import com.calretra.bdbdroid.data.API;
import com.calretra.bdbdroid.data.APIException;
import com.calretra.bdbdroid.data.object.UserOrGroupItem;
import com.calretra.bdbdroid.data.response.SearchUserResponse;

import java.util.ArrayList;

/**
 * Searchable activity: looks up users by the SEARCH intent's query and lists them; a tap opens the
 * user.
 */
public class SearchActivity extends BaseActivity {
	/**
	 * The adapter starts with an empty list, so the ListView can be shown before the search
	 * returns.
	 */
	SearchUserAdapter adapter = new SearchUserAdapter(new ArrayList<UserOrGroupItem>());

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		ListView list = new ListView(this);
		setContentView(list);
		list.setAdapter(adapter);
		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				UserOrGroupItem user = (UserOrGroupItem) adapter.getItem(position);
				startActivity(new Intent(SearchActivity.this, UserOrGroupActivity.class)
						.putExtra("userid", user.getId())
						.putExtra("displayname", user.getDisplayName()));
			}
		});

		// Every onCreate, including one after a rotation, starts a new search.
		new SearchTask().execute(getIntent().getStringExtra(SearchManager.QUERY));
	}

	class SearchTask extends AsyncTask<String, Void, APIException> {
		/**
		 * Set by doInBackground only when the call succeeds. onPostExecute reads it only when no
		 * exception came back.
		 */
		SearchUserResponse response;

		/**
		 * Returning the exception instead of throwing it carries the failure over to the UI
		 * thread, where a toast can show its message.
		 */
		@Override
		protected APIException doInBackground(String... query) {
			try {
				response = API.getInstance().searchForUser(query[0]);
				return null;
			} catch (APIException e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(APIException e) {
			if (e == null) {
				adapter.setArray(response.getSearchItems());
				adapter.notifyDataSetChanged();
				// An empty result still replaces the old list, and a toast tells the user that
				// nothing matched.
				if (response.getSearchItems().size() == 0) {
					Toast.makeText(SearchActivity.this, getString(R.string.no_users_found), Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(SearchActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
