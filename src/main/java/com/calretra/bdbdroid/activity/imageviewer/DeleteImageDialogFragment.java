/*
 * Asks the user to confirm deleting an image and, on yes, passes both ids to deleteImage on the
 * target fragment. The ids travel in the arguments bundle so they survive the dialog being
 * recreated. onCreate copies them into fields before onCreateDialog builds the alert.
 */
package com.calretra.bdbdroid.activity.imageviewer;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.calretra.bdbdroid.R;

/**
 * Confirmation dialog that, on "yes", asks its target ImageViewerFragment to delete the image.
 */
public class DeleteImageDialogFragment extends DialogFragment {
	private long imageId;
	private long id;

	/**
	 * The framework uses this empty constructor when it recreates the fragment; the ids then come
	 * back from the saved arguments.
	 */
	public DeleteImageDialogFragment() {
	}

	public DeleteImageDialogFragment(long id, long imageId) {
		Bundle args = new Bundle();
		args.putLong("id", id);
		args.putLong("imageId", imageId);
		setArguments(args);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Without an arguments bundle, both ids fall back to -1.
		imageId = getArguments() != null ? getArguments().getLong("imageId") : -1L;
		id = getArguments() != null ? getArguments().getLong("id") : -1L;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new AlertDialog.Builder(getActivity())
			.setTitle(getString(R.string.delete_image))
			.setMessage(getString(R.string.are_you_sure_delete_image))
			.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
				// The target fragment must be an ImageViewerFragment set with setTargetFragment
				// before the dialog is shown. Cancel has a null listener, so it only closes the
				// dialog.
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					((ImageViewerFragment) getTargetFragment()).deleteImage(id, imageId);
				}
			})
			.setNegativeButton(R.string.cancel, null)
			.setIcon(R.drawable.ic_menu_delete)
			.create();
	}
}
