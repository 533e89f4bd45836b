// Stand-in for Google's push service (com.google.android.gms.gcm), a server that can't be had.
// Started with a received message's intent, as Play services would start it, it hands the message
// on by its message_type.
package com.google.android.gms.gcm;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

public abstract class GcmListenerService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
        String type = extras.getString("message_type");
        if (type == null) {
            String from = extras.getString("from");
            extras.remove("from");
            onMessageReceived(from, extras);
        } else if (type.equals("deleted_messages")) {
            onDeletedMessages();
        } else if (type.equals("send_event")) {
            onMessageSent(extras.getString("google.message_id"));
        } else if (type.equals("send_error")) {
            onSendError(extras.getString("google.message_id"), extras.getString("error"));
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    public void onMessageReceived(String from, Bundle data) {
    }

    public void onDeletedMessages() {
    }

    public void onMessageSent(String msgId) {
    }

    public void onSendError(String msgId, String error) {
    }
}
