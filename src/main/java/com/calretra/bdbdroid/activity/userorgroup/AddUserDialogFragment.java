/*
 * Shows a dialog offering to follow the given user or add them as a friend, and hands the choice
 * to the target fragment, which must be a UserOrGroupProfileFragment. The username travels in the
 * argument bundle and is read back in onCreate, so it survives the fragment being recreated. The
 * Follow button calls addUserAsFollowing, the Friend button calls addUserAsFriend, and Cancel only
 * dismisses.
 */
package com.calretra.bdbdroid.activity.userorgroup;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.calretra.bdbdroid.R;

public class AddUserDialogFragment extends DialogFragment {

    private String username;

    public AddUserDialogFragment() {
    }

    /**
     * The username goes into the arguments, not the field, because a recreated fragment is built
     * with the empty constructor and only the bundle is restored.
     */
    public AddUserDialogFragment(String username) {
        final Bundle args = new Bundle();
        args.putString("username", username);
        setArguments(args);
    }


    public void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        username = getArguments() != null ? getArguments().getString("username") : null;
    }

    public Dialog onCreateDialog(final Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setTitle(getString(R.string.add_user))
                .setMessage(getString(R.string.follow_or_add_as_friend)).setNegativeButton(R.string.cancel, null)
                .setNeutralButton(R.string.follow, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        addAsFollowing(username);
                    }
                })
                .setPositiveButton(R.string.friend, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int whichButton) {
                        addAsFriend(username);
                    }
                })
                .setIcon(R.drawable.ic_menu_invite).create();
    }


    /**
     * The caller must have set a UserOrGroupProfileFragment as target with setTargetFragment, or
     * this cast fails.
     */
    private void addAsFriend(String username) {
        ((UserOrGroupProfileFragment) getTargetFragment()).addUserAsFriend(username);
    }

    private void addAsFollowing(String username) {
        ((UserOrGroupProfileFragment) getTargetFragment()).addUserAsFollowing(username);
    }
}
