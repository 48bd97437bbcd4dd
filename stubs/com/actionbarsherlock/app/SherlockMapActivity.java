/* Stand-in for ActionBarSherlock's maps plugin SherlockMapActivity: a MapActivity that passes the calls the app makes to ActionBarSherlock. */
package com.actionbarsherlock.app;

import com.actionbarsherlock.ActionBarSherlock;
import com.google.android.maps.MapActivity;

public abstract class SherlockMapActivity extends MapActivity {
	private ActionBarSherlock sherlock;

	private ActionBarSherlock getSherlock() {
		if (sherlock == null) {
			sherlock = ActionBarSherlock.wrap(this);
		}
		return sherlock;
	}

	public void requestWindowFeature(long featureId) {
		getSherlock().requestFeature((int) featureId);
	}

	public void setSupportProgressBarIndeterminateVisibility(boolean visible) {
		getSherlock().setProgressBarIndeterminateVisibility(visible);
	}

	@Override
	public void setContentView(int layoutResId) {
		getSherlock().setContentView(layoutResId);
	}
}
