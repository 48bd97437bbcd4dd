/*
 * Hosts a single UserOrGroupListFragment in the simple_fragment layout and passes it the intent's
 * "group" and "update" extras. The Up button returns to MainActivity.
 */
package com.calretra.bdbdroid.activity.userorgrouplist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.activity.base.BaseActivity;
import com.calretra.bdbdroid.activity.main.MainActivity;

public class UserOrGroupListActivity extends BaseActivity
{
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// requestWindowFeature must be called before setContentView; the progress indicator is
		// enabled here and hidden just after.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.simple_fragment);

		setSupportProgressBarIndeterminateVisibility(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		FragmentManager fragmentManager = getSupportFragmentManager();

		UserOrGroupListFragment fragment = (UserOrGroupListFragment) fragmentManager
				.findFragmentById(R.id.fragment);

		// Both extras default to false when the intent does not carry them.
		boolean isGroup = getIntent().getBooleanExtra("group", false);
		boolean update = getIntent().getBooleanExtra("update", false);

		// After re-creation, the fragment manager has already restored the fragment, so a new one
		// is added only on a fresh start; this keeps two lists from being stacked.
		if (fragment == null)
		{
			FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();

			UserOrGroupListFragment newFragment = new UserOrGroupListFragment(isGroup, update);

			fragmentTransaction.add(R.id.fragment, newFragment);
			fragmentTransaction.commit();
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		boolean handled;

		switch (item.getItemId())
		{

			case android.R.id.home:
			{

				Intent intent = new Intent(this, MainActivity.class);

				// if the main activity is already running, close the activities
				// above it so it becomes the top of the task
				intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

				startActivity(intent);

				handled = true;

				break;
			}

			default:
			{
				// Any other item goes to the base class, and its result is returned unchanged.
				handled = super.onOptionsItemSelected(item);

				break;
			}
		}

		return (handled);
	}
}
