package com.calvotor.pnote;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    private static final String TAG = "Pnote";

    @Override
    public void onTokenRefresh() {
        // Fetch updated Instance ID token and notify our app's server of any changes (if applicable).
        Log.d(TAG, "GCM Refresh Token");

        // Refresh is handed to RegistrationIntentService, which fetches the new token and
        // registers it with the server.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        startService(intent);
    }

}
