/*
 * Shows an indeterminate progress dialog whose title and message come from the fragment arguments
 * that the two-string constructor sets, so they survive the framework recreating the fragment
 * through the empty constructor.
 */
package com.calretra.bdbdroid.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * An indeterminate progress dialog with a title and a message.
 */
public class ProgressDialogFragment extends DialogFragment {

	public ProgressDialogFragment() {
	}

	public ProgressDialogFragment(String title, String message) {
		Bundle args = new Bundle();
		args.putString("title", title);
		args.putString("message", message);
		setArguments(args);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		ProgressDialog dialog = new ProgressDialog(getActivity());
		dialog.setTitle(getArguments().getString("title"));
		dialog.setMessage(getArguments().getString("message"));
		// No progress value is ever set, so the dialog only shows that work is going on.
		dialog.setIndeterminate(true);
		return dialog;
	}
}
