/*
 * A sign-up form. The button checks username, password and email in that order and shows a toast
 * for the first one that is empty; otherwise it starts SignupTask. The task shows a progress
 * dialog and calls the API off the UI thread. On success it opens MainActivity and finishes with
 * RESULT_OK; on failure it shows the error message and leaves the form as it was.
 */
package com.calretra.bdbdroid.activity.signup;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.calretra.bdbdroid.R;
import com.calretra.bdbdroid.activity.base.BaseActivity;
import com.calretra.bdbdroid.activity.main.MainActivity;
import com.calretra.bdbdroid.data.API;
import com.calretra.bdbdroid.data.APIException;
import com.calretra.bdbdroid.dialog.ProgressDialogFragment;

public class SignupActivity extends BaseActivity {
	private EditText usernameEditText;
	private EditText passwordEditText;
	private EditText emailEditText;
	/**
	 * Kept so that taps while a signup is running do not start a second one.
	 */
	private SignupTask signupTask;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.signup);

		usernameEditText = (EditText) findViewById(R.id.signup_username);
		passwordEditText = (EditText) findViewById(R.id.signup_password);
		emailEditText = (EditText) findViewById(R.id.signup_email);

		findViewById(R.id.signup_button).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String username = usernameEditText.getText().toString();
				String password = passwordEditText.getText().toString();
				String email = emailEditText.getText().toString();

				if (username.length() == 0) {
					Toast.makeText(SignupActivity.this, getString(R.string.username_needed), Toast.LENGTH_SHORT).show();
				} else if (password.length() == 0) {
					Toast.makeText(SignupActivity.this, getString(R.string.password_needed), Toast.LENGTH_SHORT).show();
				} else if (email.length() == 0) {
					Toast.makeText(SignupActivity.this, getString(R.string.email_needed), Toast.LENGTH_SHORT).show();
				} else if (signupTask == null || signupTask.getStatus() == AsyncTask.Status.FINISHED) {
					signupTask = new SignupTask();
					signupTask.execute(username, password, email);
				}
			}
		});
	}

	class SignupTask extends AsyncTask<String, Void, APIException> {
		/**
		 * Built along with each task, so every signup attempt gets its own dialog.
		 */
		ProgressDialogFragment progressDialog = new ProgressDialogFragment(getString(R.string.create_account), getString(R.string.please_wait_dots));

		@Override
		protected void onPreExecute() {
			progressDialog.show(getSupportFragmentManager(), "signing-up");
		}

		@Override
		protected APIException doInBackground(String... s) {
			// On success the parser stores the new user's id and credentials.
			try {
				API.getInstance().signupForAccount(s[0], s[1], s[2]);
				return null;
			} catch (APIException e) {
				return e;
			}
		}

		@Override
		protected void onPostExecute(APIException e) {
			// Any exception from dismissing the dialog is ignored, so the result below is still
			// handled.
			try {
				progressDialog.dismiss();
			} catch (Exception x) {}

			if (e == null) {
				startActivity(new Intent(SignupActivity.this, MainActivity.class));
				// RESULT_OK tells the calling activity that an account was created.
				setResult(RESULT_OK);
				finish();
			} else {
				Toast.makeText(SignupActivity.this, e.getMessage(), Toast.LENGTH_SHORT).show();
			}
		}
	}
}
