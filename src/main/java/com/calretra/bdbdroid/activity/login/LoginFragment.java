/*
 * Collects a username and password, saves them through PreferencesStorage, then runs LoginTask,
 * which calls checkLogin off the main thread while a progress dialog is shown. On success it
 * starts MainActivity and finishes the host activity; on failure it shows a toast. The signup
 * button starts SignupActivity for a result, and a RESULT_OK result also finishes the login
 * activity. The fragment is retained across configuration changes, so loginTask keeps referring to
 * the task that is running.
 */
package com.calretra.bdbdroid.activity.login;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.activity.base.BaseFragment;
import com.calretra.bdbdroid.activity.main.MainActivity;
import com.calretra.bdbdroid.activity.signup.SignupActivity;
import com.calretra.bdbdroid.data.API;
import com.calretra.bdbdroid.data.APIException;
import com.calretra.bdbdroid.data.PreferencesStorage;
import com.calretra.bdbdroid.data.response.LoginResponse;
import com.calretra.bdbdroid.dialog.ProgressDialogFragment;

public class LoginFragment extends BaseFragment {
    private EditText usernameEditText;
    private EditText passwordEditText;
    private LoginTask loginTask;
    private Button loginButton;
    private Button signupButton;
    /**
     * Inside the inner LoginTask, this refers to the task, so this field lets the task constructor
     * name the fragment as the dialog's target.
     */
    private Fragment fragment = this;

	public LoginFragment() {
		Bundle args = new Bundle();
		setArguments(args);
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setHasOptionsMenu(true);
    }

 
    @Override
    public View onCreateView(
    		LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
 
        View view = inflater.inflate(R.layout.login, container, false);

        usernameEditText = (EditText)view.findViewById(R.id.login_username);
        passwordEditText = (EditText)view.findViewById(R.id.login_password);
        loginButton = (Button)view.findViewById(R.id.login_button);
        signupButton = (Button)view.findViewById(R.id.create_account_button);
        
        loginButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	String username = usernameEditText.getText().toString();
            	String password = passwordEditText.getText().toString();
            	
            	if(username.length() == 0) {
            		Toast.makeText(getActivity(), getString(R.string.username_needed), Toast.LENGTH_SHORT).show();
            	} else if(password.length() == 0) {
            		Toast.makeText(getActivity(), getString(R.string.password_needed), Toast.LENGTH_SHORT).show();
            	} else {
            		// Both fields are non-empty at this point. They are stored before the task
            		// starts because the task passes nothing to checkLogin.
            		PreferencesStorage.setUsername(username);
            		PreferencesStorage.setPassword(password);
            		
                	runLoginTask();            		
            	}
            }
        });

        signupButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            	
    			Intent intentOut = new Intent(getActivity(), SignupActivity.class);
    			startActivityForResult(intentOut, 0);
            	
            }
        });
 
        return view;
    }

    @Override
    public void onActivityResult (int aRequestCode, int aResultCode, Intent aIntent) {
            super.onActivityResult(aRequestCode, aResultCode, aIntent);
            // A finished sign-up has started the main screen, so back from it does not return here.
            if(aResultCode == Activity.RESULT_OK) {
            	getActivity().finish();
            }
    }
 
 
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
            super.onActivityCreated(savedInstanceState);            
            // Retaining the instance keeps the loginTask field across activity recreation, so
            // runLoginTask still sees a running task instead of starting a second one.
            setRetainInstance(true);
    }
 
    public void runLoginTask() {
            // Only one login runs at a time, and taps while a task is pending or running are
            // ignored. A finished task is replaced because an AsyncTask can execute only once.
            if (loginTask == null || loginTask.getStatus() == AsyncTask.Status.FINISHED) {
                    loginTask = new LoginTask();
                    loginTask.execute();
            }
    }
 
    class LoginTask extends AsyncTask <Void, Void, APIException> {
    	LoginResponse response;
    	/**
    	 * The dialog is built when the task is constructed in runLoginTask on the main thread,
    	 * while getString can still reach the fragment's resources.
    	 */
    	ProgressDialogFragment progressDialog = new ProgressDialogFragment(getString(R.string.logging_on), getString(R.string.please_wait_dots));
 
        public LoginTask() {
        	progressDialog.setTargetFragment(fragment, 0);
        }

        @Override
        protected void onPreExecute() {
        	progressDialog.show(getFragmentManager(), "logging-on");
        }
 
        @Override
        protected APIException doInBackground(Void... v) {
            try {
				// The response is stored, but success is decided only by whether an APIException
				// was caught: a null result means the login passed.
				response = API.getInstance().checkLogin();
				
				return null;
	    	} catch (APIException e) {
	    		return e;
	    	}
        }
 
        @Override
        protected void onPostExecute(APIException e) {
			// Any exception from dismissing the dialog is ignored, so the result handling below
			// still runs.
			try {
				progressDialog.dismiss();
			} catch(Exception x) {}

			if(e == null) {
				// The fragment may have lost its activity while the task ran; in that case nothing
				// is started or finished.
				if(getActivity() != null) {
					Intent intentOut = new Intent(getActivity(), MainActivity.class);
					startActivity(intentOut);
					
					getActivity().finish();
				}
			} else {
			    // The failure path makes the same check through getSherlockActivity before showing
			    // the toast.
			    if(getSherlockActivity()!= null) {
			    	Toast.makeText(getSherlockActivity(), getString(R.string.no_connection_or_invalid_creds), Toast.LENGTH_SHORT).show();
			    }
			}

        }
 
    }
}
