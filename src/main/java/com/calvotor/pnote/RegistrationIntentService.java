/*
 * Fetches the GCM instance ID token on the IntentService worker thread and registers it with the
 * server through PnoteUtil.registDevice, reporting each failure to the Unity GameObject pNote
 * through its own callback.
 */
package com.calvotor.pnote;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.unity3d.player.UnityPlayer;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "Pnote";

    
    public RegistrationIntentService() {
        super("YOUR_GCM_SENDER_ID");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String token = "";
        try {
            InstanceID instanceID = InstanceID.getInstance(this);
            token = instanceID.getToken("YOUR_GCM_SENDER_ID", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
            Log.d(TAG, "get token:" + token);
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
            UnityPlayer.UnitySendMessage("pNote", "DeviceTokenErrorCallBack", e.getMessage()); // エラーコールバック
        }
        // Kept apart from the token step, so registration is still attempted after a token
        // failure, then with the empty token.
        try {
            // サーバにデバイス登録更新通知を送ります。
            PnoteUtil.registDevice(this, token);
        } catch (Exception e) {
            Log.d(TAG, "Failed to PnoteUtil registDevice ", e);
            UnityPlayer.UnitySendMessage("pNote", "pNoteServerPostError", e.getMessage()); // エラーコールバック
        }
    }
}
