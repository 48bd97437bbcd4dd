/*
 * Hosts the upload screen: it sets up the action bar, places one UploadFragment in R.id.fragment,
 * passes it the image URI when started by a share (ACTION_SEND) intent, and sends the Up button
 * back to MainActivity.
 */
package com.calretra.bdbdroid.activity.upload;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.view.Window;
import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.activity.base.BaseActivity;
import com.calretra.bdbdroid.activity.main.MainActivity;

public class UploadActivity extends BaseActivity {
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Window features must be requested before setContentView, so this call has to stay above
		// it; the spinner is then hidden until needed.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		
		setContentView(R.layout.simple_fragment);
		
		setSupportProgressBarIndeterminateVisibility(false);
	    
	    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		
		FragmentManager fm = getSupportFragmentManager();
		// After the activity is re-created the manager already holds the fragment, so the null
		// checks below keep a second copy from being added.
		UploadFragment fragment = (UploadFragment) fm.findFragmentById(R.id.fragment);
		
		if (Intent.ACTION_SEND.equals(getIntent().getAction())) {
			Uri imageUri = getIntent().getParcelableExtra(Intent.EXTRA_STREAM);
			// A share without a stream extra has nothing to upload, so the screen closes with a
			// message and returns before any fragment is added.
			if (imageUri == null) {
				Toast.makeText(getApplicationContext(), getString(R.string.invalid_image), Toast.LENGTH_SHORT).show();
				finish();
				return;
			}
			if (fragment == null) {
				FragmentTransaction ft = fm.beginTransaction();
				fragment = new UploadFragment(imageUri);
				ft.add(R.id.fragment, fragment);
				ft.commit();
			}	
		} 
		// Covers every other launch; after a share this is skipped, because fragment was just
		// assigned.
		if (fragment == null) {
			FragmentTransaction ft = fm.beginTransaction();
			fragment = new UploadFragment();
			ft.add(R.id.fragment, fragment);
			ft.commit();		
		}
		
	 }	
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
	    switch (item.getItemId()) {
	    case android.R.id.home:
	        Intent intent = new Intent(this, MainActivity.class);
	        // CLEAR_TOP drops the activities above an existing MainActivity instead of stacking a
	        // new one.
	        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        startActivity(intent);
	        return true;
	
	    default:
	        return super.onOptionsItemSelected(item);
	    }
	}
}
