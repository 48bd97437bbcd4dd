/*
 * Hosts one messages list fragment and hands it the "userid" and "username" extras of the
 * launching intent, which fall back to -1 and null when absent. A new fragment is only added when
 * none is already in the container, so a recreated activity keeps the one it had. The up button
 * goes back to the main screen.
 */
package com.calretra.bdbdroid.activity.messages;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Window;

import com.actionbarsherlock.view.MenuItem;
import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.activity.base.BaseActivity;
import com.calretra.bdbdroid.activity.main.MainActivity;

public class MessagesActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Must run before setContentView, since window features can no longer be requested once
		// content is set.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);

		setContentView(R.layout.simple_fragment);

    	// The spinner starts hidden; the fragment's tasks show it while they load or post.
    	setSupportProgressBarIndeterminateVisibility(false);
    	
		// use header
    	getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		// created/restore the fragment
		FragmentManager fm = getSupportFragmentManager();
		MessagesFragment fragment = (MessagesFragment) fm.findFragmentById(R.id.fragment);
		
		long userid = getIntent().getLongExtra("userid", -1);
		String username = getIntent().getStringExtra("username");

		// After recreation the framework has already restored the fragment, so adding another here
		// would stack a second list in the same container.
		if (fragment == null) {
			FragmentTransaction transaction = fm.beginTransaction();
			fragment = new MessagesFragment(userid, username);
			transaction.add(R.id.fragment, fragment);
			transaction.commit();
		}

		
	}
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			Intent intent = new Intent(this, MainActivity.class);
			// CLEAR_TOP reuses an existing main activity and finishes everything above it, instead
			// of pushing a new copy on the back stack.
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			return true;
		default:
			return super.onOptionsItemSelected(item);
		}
	}
	
}
