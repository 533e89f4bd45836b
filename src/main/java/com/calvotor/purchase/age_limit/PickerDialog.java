/*
 * Shows one year-and-month picker at a time from a process-wide singleton, which needs setActivity
 * before showAgeLimitDialog. The open dialog is kept in a field so that OnPause can close it.
 * Cancel and Back both go through the one cancel listener, so the observer hears one answer per
 * dialog unless OnPause closes it.
 */
package com.calvotor.purchase.age_limit;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.util.Calendar;

/**
 * The birth year and month picker of the age check. OK answers the observer with 0 and
 * {"year":YYYY,"month":M}; Cancel or Back answers 1.
 */
public class PickerDialog {
	private static final PickerDialog instance = new PickerDialog();

	private Activity activity;
	private AlertDialog dialog = null;

	public static PickerDialog getInstance() {
		return instance;
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	public void showAgeLimitDialog(final AgeLimitDialogData data) {
		Calendar now = Calendar.getInstance();
		int thisYear = now.get(Calendar.YEAR);

		final NumberPicker yearPicker = new NumberPicker(activity);
		// In year Y the picker spans Y-120 through Y.
		yearPicker.setMinValue(thisYear - 120);
		yearPicker.setMaxValue(thisYear);
		yearPicker.setValue(data.hasUserData ? data.year : thisYear);
		final NumberPicker monthPicker = new NumberPicker(activity);
		monthPicker.setMinValue(1);
		monthPicker.setMaxValue(12);
		// Calendar.MONTH counts from 0, so the +1 turns January into 1 to match the 1 to 12 range.
		monthPicker.setValue(data.hasUserData ? data.month : now.get(Calendar.MONTH) + 1);

		LinearLayout layout = new LinearLayout(activity);
		layout.addView(yearPicker);
		layout.addView(monthPicker);

		dialog = new AlertDialog.Builder(activity)
				.setView(layout)
				.setPositiveButton("OK", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// Cleared before answering, so a later OnPause returns false instead of
						// dismissing a dialog that OK already closes.
						dialog = null;
						data.observer.OnInputAgeLimit(0, "{\"year\":" + yearPicker.getValue() + ",\"month\":" + monthPicker.getValue() + "}");
					}
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface d, int which) {
						// cancel() fires the cancel listener below, so the Cancel button and the
						// Back key share one answer path and both report status 1.
						d.cancel();
					}
				})
				.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface d) {
						dialog = null;
						data.observer.OnInputAgeLimit(1, null);
					}
				})
				.create();
		dialog.show();
	}

	/**
	 * Closes the picker when it is open, without answering the observer.
	 *
	 * @return true when a picker was closed
	 */
	public static boolean OnPause() {
		if (instance.dialog == null) {
			return false;
		}
		instance.dialog.dismiss();
		instance.dialog = null;
		return true;
	}
}
