/*
 * Shows a date picker opened on a date passed in as epoch milliseconds, and hands the picked date
 * to the target fragment, which must be an UploadFragment. The Date constructor stores the time in
 * the fragment arguments, so onCreateDialog can still read it after the framework recreates the
 * fragment through the empty constructor.
 */
package com.calretra.bdbdroid.dialog;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.widget.DatePicker;

import com.calretra.bdbdroid.activity.upload.UploadFragment;

import java.util.Calendar;
import java.util.Date;

/**
 * Date picker opened on the given date; the chosen date goes to the target UploadFragment.
 */
public class DatePickerDialogFragment extends DialogFragment implements DatePickerDialog.OnDateSetListener {

	public DatePickerDialogFragment() {
	}

	public DatePickerDialogFragment(Date date) {
		Bundle args = new Bundle();
		args.putLong("time", date.getTime());
		setArguments(args);
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Calendar c = Calendar.getInstance();
		// The stored milliseconds are turned back into year, month and day in the device's default
		// time zone.
		c.setTimeInMillis(getArguments().getLong("time"));
		return new DatePickerDialog(getActivity(), this, c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
	}

	public void onDateSet(DatePicker view, int year, int month, int day) {
		Calendar c = Calendar.getInstance();
		// DatePicker and Calendar both count months from 0, so the month passes straight through.
		// Hour, minute and second are not reset, so the date sent on carries the current time of
		// day.
		c.set(year, month, day);
		((UploadFragment) getTargetFragment()).dateSet(c.getTime());
	}
}
