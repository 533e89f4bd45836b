package com.calvotor.purchase.age_limit;

import com.calvotor.purchase.age_limit.util.PickerViewObserver;

/**
 * What the age picker starts from (the birth year and month that the user gave before, if any) and
 * whom it answers.
 */
public class AgeLimitDialogData {
	final PickerViewObserver observer;
	boolean hasUserData = false;
	int year;
	int month;

	public AgeLimitDialogData(PickerViewObserver observer) {
		this.observer = observer;
	}

	public void setUserData(int year, int month) {
		this.year = year;
		this.month = month;
		hasUserData = true;
	}
}
