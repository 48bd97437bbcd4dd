/*
 * Hosts a CommentsFragment in the single-fragment layout, under an action bar that shows an "up"
 * arrow. The progress spinner feature is requested before setContentView and starts hidden.
 * Pressing up returns to MainActivity instead of just finishing this screen.
 */
package com.calretra.bdbdroid.activity.comments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Window;

import com.actionbarsherlock.view.MenuItem;
import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.activity.base.BaseActivity;
import com.calretra.bdbdroid.activity.main.MainActivity;

public class CommentsActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.simple_fragment);
		setSupportProgressBarIndeterminateVisibility(false);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		FragmentManager fm = getSupportFragmentManager();
		// After a configuration change the manager restores the earlier fragment. A new one is
		// added only when the container is empty, so two fragments are not stacked.
		if (fm.findFragmentById(R.id.fragment) == null) {
			fm.beginTransaction().add(R.id.fragment, new CommentsFragment()).commit();
		}
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP removes the activities above an existing MainActivity in the task, so up
			// goes back to it rather than starting a second copy.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}

}
