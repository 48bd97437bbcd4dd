/*
 * Asks the user to confirm marking every item as seen. Yes calls markAllAsSeen on the target
 * fragment, which must be a UserOrGroupListFragment set with setTargetFragment before the dialog
 * is shown. No only dismisses the dialog.
 */
package com.calretra.bdbdroid.activity.userorgrouplist;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import com.actionbarsherlock.app.SherlockDialogFragment;
import com.calretra.bdbdroid.R;

public class ConfirmMarkAsSeenDialogFragment extends SherlockDialogFragment
{
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		return new AlertDialog.Builder(getSherlockActivity())
				.setTitle(getString(R.string.mark_as_seen))
				.setMessage(getString(R.string.sure_mark_all_as_seen))
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int whichButton)
					{
						((UserOrGroupListFragment) getTargetFragment()).markAllAsSeen();
					}
				})
				.setNegativeButton(R.string.no, null)
				.create();
	}
}
