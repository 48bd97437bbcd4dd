/*
 * Builds an alert dialog with a recipient field and a text field, both filled in beforehand from
 * the arguments when given. The post button reads both fields and passes them to the target
 * fragment, which must be a MessagesFragment or the cast fails. Empty text calls
 * notifyEmptyMessage; otherwise sendMessage gets the text and the trimmed username. Cancel only
 * dismisses the dialog.
 */
package com.calretra.bdbdroid.activity.messages;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.calretra.bdbdroid.R;

public class PostMessageDialogFragment extends DialogFragment {
	
	private String username;
	private String text;

	public PostMessageDialogFragment() {}

    /**
     * Values go into the arguments bundle so that a dialog recreated through the no-argument
     * constructor still has them in onCreate.
     */
    public PostMessageDialogFragment(String username, String text) {
		Bundle args = new Bundle();
		args.putString("username", username);
		args.putString("text", text);
		setArguments(args);
    }
    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		username = (getArguments() != null) ? getArguments().getString("username") : null;
		text = (getArguments() != null) ? getArguments().getString("text") : null;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {  
		LayoutInflater inflater = getActivity().getLayoutInflater();
		int icon = R.drawable.ic_menu_start_conversation;

		// Inflated without a parent because the AlertDialog supplies the container through
		// setView.
		final View form = inflater.inflate(R.layout.new_message_dialog, null);
		
		EditText usernameEditText = (EditText) form.findViewById(R.id.username);
		EditText textEditText = (EditText) form.findViewById(R.id.text);
		
		// With a known recipient the cursor jumps straight to the message text.
		if (username!=null){
			usernameEditText.setText(username);
			textEditText.requestFocus();
		}

		if (text!=null){
			textEditText.setText(text);
		}

		return new AlertDialog.Builder(getActivity())
					.setTitle(getString(R.string.post_new_message))
					.setView(form)
					.setPositiveButton(R.string.post,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int whichButton) {
									process(form);
								}
					})
					.setNegativeButton(R.string.cancel, null)
					.setIcon(icon)
					.create();
	}

	/**
	 * Reads the fields at click time, so any edits the user made to the filled-in values are what
	 * gets sent.
	 */
	private void process(View form) {
		
		EditText text = (EditText) form.findViewById(R.id.text);
		EditText usernameEditText = (EditText) form.findViewById(R.id.username);

		String t = text.getText().toString();

		// The length check uses the untrimmed text, so a message of only spaces counts as
		// non-empty, while the username is trimmed before sending.
		if (t.length()==0)
			((MessagesFragment) getTargetFragment()).notifyEmptyMessage(this);
		else
			((MessagesFragment) getTargetFragment()).sendMessage(text.getText().toString(), usernameEditText.getText().toString().trim());
				
	}
}
