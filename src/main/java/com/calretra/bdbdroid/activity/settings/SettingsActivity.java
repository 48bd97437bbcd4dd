/*
 * The preference screen over the keys PreferencesStorage reads. A changed push flag is sent to the
 * server in the background, registering with GCM first when needed; switching background updates
 * on starts the polling service.
 */
package com.calretra.bdbdroid.activity.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.os.AsyncTask;
import android.os.Bundle;

import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.activity.base.BasePreferenceActivity;
import com.calretra.bdbdroid.data.API;
import com.calretra.bdbdroid.data.PreferencesStorage;
import com.calretra.bdbdroid.service.DayviewsService;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class SettingsActivity extends BasePreferenceActivity implements OnSharedPreferenceChangeListener {

	private static final String SENDER_ID = "YOUR_GCM_SENDER_ID";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}

	@Override
	public void onResume() {
		super.onResume();
		getPreferenceScreen().getSharedPreferences().registerOnSharedPreferenceChangeListener(this);
	}

	@Override
	public void onPause() {
		getPreferenceScreen().getSharedPreferences().unregisterOnSharedPreferenceChangeListener(this);
		super.onPause();
	}

	@Override
	public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
		if (key.startsWith("preferences_push_")) {
			new UpdateSettingsTask().execute();
		} else if (key.equals("preferences_background_update_active") && PreferencesStorage.getBackgroundServiceEnabled()) {
			// The service stops itself once background updates are off again.
			startService(new Intent(this, DayviewsService.class));
		}
	}

	class UpdateSettingsTask extends AsyncTask<Void, Void, Void> {
		@Override
		protected Void doInBackground(Void... params) {
			try {
				// A new app version needs a new registration id.
				int version = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
				if (PreferencesStorage.getRegistrationId().length() == 0 || PreferencesStorage.getAppVersion() != version) {
					PreferencesStorage.setRegistrationId(GoogleCloudMessaging.getInstance(SettingsActivity.this).register(SENDER_ID));
					PreferencesStorage.setAppVersion(version);
				}
				if (API.getInstance().updateSettings(PreferencesStorage.getPushAlert(), PreferencesStorage.getPushSound(),
						PreferencesStorage.getPushMessages(), PreferencesStorage.getPushComments(), PreferencesStorage.getPushNewImages())) {
					PreferencesStorage.setRegIdOnServer(true);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}
	}
}
