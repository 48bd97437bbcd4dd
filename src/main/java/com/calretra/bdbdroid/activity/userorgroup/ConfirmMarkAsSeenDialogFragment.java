/*
 * Asks the user to confirm marking every image as seen. Yes calls markAllAsSeen on the target
 * fragment, which must be a UserOrGroupImagesFragment set with setTargetFragment, as
 * UserOrGroupImagesFragment does before showing this dialog; No only dismisses.
 */
package com.calretra.bdbdroid.activity.userorgroup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.calretra.bdbdroid.R;

public class ConfirmMarkAsSeenDialogFragment extends SherlockDialogFragment {

    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        return new AlertDialog.Builder(getSherlockActivity())
                .setTitle(getString(R.string.mark_as_seen))
                .setMessage(getString(R.string.sure_mark_as_images_seen))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        // The cast depends on the caller having set this dialog's target fragment;
                        // with no target set, fragment would be null.
                        UserOrGroupImagesFragment fragment = ((UserOrGroupImagesFragment) getTargetFragment());
                        fragment.markAllAsSeen();
                    }
                })
                .setNegativeButton(R.string.no, null).create();
    }
}
