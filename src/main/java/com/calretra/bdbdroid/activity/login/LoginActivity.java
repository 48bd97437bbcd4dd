/*
 * Hosts the login screen by setting a layout with a single fragment container and placing a
 * LoginFragment in it.
 */
package com.calretra.bdbdroid.activity.login;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.activity.base.BaseActivity;

public class LoginActivity extends BaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    
	    setContentView(R.layout.simple_fragment);
	    
        FragmentManager fragmentManager = getSupportFragmentManager();
        LoginFragment fragment = (LoginFragment) fragmentManager.findFragmentById(R.id.fragment);
        // After recreation the fragment manager has already restored the existing fragment. A new
        // one is added only when none is found, so a second copy is not stacked in the container.
        if (fragment == null) {
            FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
            fragment = new LoginFragment();
            fragmentTransaction.add(R.id.fragment, fragment);
            
            fragmentTransaction.commit();
        }

	}

}
