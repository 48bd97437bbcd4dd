/*
 * The entry screen. Without a stored user id it opens LoginActivity and closes itself; otherwise
 * it hosts a MainFragment and asks it to fetch settings.
 */
package com.calretra.bdbdroid.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.Window;

import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.activity.base.BaseActivity;
import com.calretra.bdbdroid.activity.login.LoginActivity;
import com.calretra.bdbdroid.data.PreferencesStorage;

public class MainActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// -1 means nobody is signed in. Returning right after finish skips all the layout and
		// fragment setup below.
		if (PreferencesStorage.getUserId() == -1) {
			startActivity(new Intent(this, LoginActivity.class));
			finish();
			return;
		}

		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		setContentView(R.layout.simple_fragment);
		setSupportProgressBarIndeterminateVisibility(false);

		FragmentManager fm = getSupportFragmentManager();
		// On recreation the restored fragment is reused, so the settings task runs on the instance
		// that is actually shown.
		MainFragment fragment = (MainFragment) fm.findFragmentById(R.id.fragment);
		if (fragment == null) {
			fragment = new MainFragment();
			fm.beginTransaction().add(R.id.fragment, fragment).commit();
		}

		// Settings are fetched once per start, not again on recreation.
		if (savedInstanceState == null) {
			fragment.runRetrieveSettingsTask();
		}
	}

}
