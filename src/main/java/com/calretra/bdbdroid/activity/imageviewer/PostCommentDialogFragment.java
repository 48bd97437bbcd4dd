/*
 * Shows an alert dialog holding a comment text form and, when Post is pressed, passes the typed
 * text along with the ids and group flag it was built with to its target fragment. That target
 * must be an ImageViewerFragment. The values travel in the arguments bundle and are read back into
 * fields in onCreate, with -1 and false as defaults when no arguments exist. Empty text is
 * reported through notifyEmptyComment instead of being posted with addComment.
 */
package com.calretra.bdbdroid.activity.imageviewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.calretra.bdbdroid.R;

public class PostCommentDialogFragment extends DialogFragment {
	private long imageId;
	private long id;
	private long commentId;
	private boolean isGroup;

	public PostCommentDialogFragment() {
	}
	
	/**
	 * The values go into the arguments bundle rather than straight into the fields, so a fragment
	 * that the framework recreates through the empty constructor still gets them back in onCreate.
	 */
	public PostCommentDialogFragment(long id, long imageId, long commentId, boolean isGroup) {
		Bundle args = new Bundle();
		args.putLong("id", id);
		args.putLong("imageId", imageId);
		args.putLong("commentId", commentId);
		args.putBoolean("group", isGroup);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageId = getArguments() != null ? getArguments().getLong("imageId") : -1;
		id = getArguments() != null ? getArguments().getLong("id") : -1;
		commentId = getArguments() != null ? getArguments().getLong("commentId") : -1;
		isGroup = getArguments() != null ? getArguments().getBoolean("group") : false;
	}
	
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		final View form = getActivity().getLayoutInflater().inflate(R.layout.new_comment_dialog, null);

		return new AlertDialog.Builder(getActivity()).setTitle(
				getString(R.string.post_new_comment)).setView(form)
				.setPositiveButton(R.string.post, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int whichButton) {
						// Only the positive button processes the form; Cancel has a null listener,
						// so it just closes the dialog.
						process(form);
					}
				}).setNegativeButton(R.string.cancel, null).setIcon(
						R.drawable.ic_menu_start_conversation).create();
	}

	private void process(View form) {
		EditText text = (EditText)form.findViewById(R.id.text);
		
		String textString = text.getText().toString();
		
		// Only a zero-length string counts as empty, so text such as " " is still sent to
		// addComment.
		if(textString.length() == 0) {
			((ImageViewerFragment)getTargetFragment()).notifyEmptyComment();
		} else {
			((ImageViewerFragment)getTargetFragment()).addComment(text.getText().toString(), id, imageId, commentId, isGroup);
		}
	}
	
}
