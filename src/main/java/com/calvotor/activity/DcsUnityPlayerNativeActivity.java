/*
 * Hosts the game's player activity: onCreate keeps a static handle to the newest instance and
 * starts the push registration service. Every activity result, once the base class has seen it,
 * goes to whichever PurchaseObserver was last set.
 */
package com.calvotor.activity;

import android.content.Intent;
import android.os.Bundle;

import com.calvotor.activity.observer.PurchaseObserver;
import com.calvotor.pnote.RegistrationIntentService;
import com.unity3d.player.UnityPlayerNativeActivity;

/**
 * The Unity player. Starting it registers the device for push, and the billing activity results
 * that it gets go to the registered PurchaseObserver.
 */
public class DcsUnityPlayerNativeActivity extends UnityPlayerNativeActivity {

    /**
     * Null until the first onCreate; after that it is the most recently created player.
     */
    private static DcsUnityPlayerNativeActivity instance = null;

    private PurchaseObserver iabHelperObserver = null;

    public static DcsUnityPlayerNativeActivity getInstance() {
        return instance;
    }

    public void setIabHelperObserver(PurchaseObserver observer) {
        iabHelperObserver = observer;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = this;

        startService(new Intent(this, RegistrationIntentService.class));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (iabHelperObserver != null) {
            iabHelperObserver.onActivityPurchaseResult(requestCode, resultCode, data);
        }
    }
}
