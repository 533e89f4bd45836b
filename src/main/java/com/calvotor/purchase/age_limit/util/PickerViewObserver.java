package com.calvotor.purchase.age_limit.util;

/**
 * Gets the answer of the age input: status 0 completed with json_data, 1 cancel, 2 retry.
 */
public interface PickerViewObserver {
	void OnInputAgeLimit(int status, String json_data);
}
