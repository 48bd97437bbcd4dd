/*
 * Shows a yes/cancel confirmation before a comment is deleted, then hands the request to the
 * fragment that opened it. The three ids go into the argument bundle in the constructor and are
 * read back in onCreate. Pressing yes passes them to the target fragment's deleteComment.
 */
package com.calretra.bdbdroid.activity.imageviewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.calretra.bdbdroid.R;

public class DeleteCommentDialogFragment extends DialogFragment {
	private long imageId;
	private long id;
	private long commentId;

	public DeleteCommentDialogFragment () {
	}
	
	/**
	 * The ids go into the arguments bundle, not fields, because a recreated fragment is built with
	 * the empty constructor and gets only its arguments back.
	 */
	public DeleteCommentDialogFragment (long id, long imageId, long commentId) {
		Bundle args = new Bundle();
		args.putLong("id", id);
		args.putLong("imageId", imageId);
		args.putLong("commentId", commentId);
		this.setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Each id falls back to -1 when no arguments were set, for example when the empty
		// constructor was used directly.
		this.imageId = this.getArguments() != null ? this.getArguments().getLong("imageId") : -1L;
		this.id = this.getArguments() != null ? this.getArguments().getLong("id") : -1L;
		this.commentId = this.getArguments() != null ? this.getArguments().getLong("commentId") : -1L;
	}

	@Override
	public Dialog onCreateDialog(final Bundle savedInstanceState) {
		return new AlertDialog.Builder(this.getActivity())
			.setTitle(this.getString(R.string.delete_comment))
			.setMessage(this.getString(R.string.are_you_sure_delete_comment))
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(final DialogInterface dialog, final int whichButton) {
					process();
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.setIcon(R.drawable.ic_menu_start_conversation)
			.create();
	}
	
	/**
	 * The target fragment must have been set with setTargetFragment to an ImageViewerFragment; a
	 * null target or any other type throws here.
	 */
	private void process() {
		((ImageViewerFragment) this.getTargetFragment()).deleteComment(this.id, this.imageId, this.commentId);
	}
}
