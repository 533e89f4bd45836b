package com.calvotor.activity.observer;

import android.content.Intent;

/**
 * Gets the activity results that the player activity receives, for the billing flow.
 */
public interface PurchaseObserver {
    void onActivityPurchaseResult(int requestCode, int resultCode, Intent intent);
}
