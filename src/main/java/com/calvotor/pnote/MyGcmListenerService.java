/*
 * Turns each incoming GCM push into a tray notification and an optional sound. onMessageReceived
 * logs every key of the payload, reads launch, mid, alert, badge and sound, then hands them with
 * the whole Bundle to generateNotification. That method builds a notification whose tap opens the
 * Unity proxy activity with launch and mid as extras, taking title, subtext, info and big-text
 * fields from the Bundle. Sound is played afterwards from a res/raw resource named by the payload,
 * and the other callbacks only log.
 */
package com.calvotor.pnote;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import java.util.Iterator;

public class MyGcmListenerService extends GcmListenerService {

    private static final String TAG = "Pnote";

    /**
     * PUSH通知(MessageId)受信時
     */
    @Override
    public void onMessageReceived(String from, Bundle data) {

        // 受信した内容を全てログ出力
        for (Iterator<String> it = data.keySet().iterator(); it.hasNext();) {
            // A failure on one key is logged and the loop goes on with the next, so logging alone
            // never stops the push from being shown.
            try {
                String key = it.next();
                Log.d(TAG, key);
                Log.d(TAG, key + " = " + data.getString(key));
            } catch (Exception e) {
                Log.d(TAG, "received key error");
                Log.e(TAG, e.getMessage(), e);
            }
        }
        String launch = data.getString("launch");
        String mid = data.getString("mid");
        String alert = data.getString("alert");
        String badgeString = data.getString("badge");
        // -1 marks no badge, since generateNotification sets a number only for values 0 and up;
        // for "3" the notification shows 3, while a non-numeric string makes parseInt throw before
        // any notification is built.
        int badge = -1;
        if (badgeString != null && badgeString.length() > 0){
            badge = Integer.parseInt(badgeString);
        }
        String sound = data.getString("sound");
        generateNotification(MyGcmListenerService.this, alert, badge, launch, mid, data);
        if (sound != null) {
            // The extension is dropped because resource names carry none: "chime.wav" becomes
            // "chime" and is looked up in res/raw; a resId of 0 means no such resource, so nothing
            // is played.
            int lastIndex = sound.lastIndexOf(".");
            if (lastIndex != -1) {
                sound = sound.substring(0, lastIndex);
            }
            int resId = getResources().getIdentifier(sound, "raw", getPackageName());
            if (resId != 0) {
                MediaPlayer ringtone = MediaPlayer.create(this, resId);
                // Released once played, so no player is left behind per push.
                ringtone.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        mp.release();
                    }
                });
                ringtone.start();
            }
        }
    }
	
	@Override
	public void onDeletedMessages() {
		Log.d(TAG, "onDeletedMessages:" );
	}

	@Override
	public void onMessageSent(String msgId) {
		Log.d(TAG, "onMessageSent:" + msgId );
	}

	@Override
	public void onSendError(String msgId, String error) {
		Log.d(TAG, "onSendError:" + msgId + "," + error);
	}				

	//Pnoteサーバから受信したPUSH通知を作成したトレイ通知に表示します。
    private static void generateNotification(Context context, String message, int badge, String launchOption, String mid, Bundle extras) {
        Log.d(TAG, "genarete notification");
        Intent notificationIntent = null;     
        Class<?> cls = null;

         // ユニティでの表示を押した時の処理
        try {
            // The target activity is looked up by name at run time; if the class is absent, the
            // method returns and no notification is shown at all.
            cls = Class.forName("com.calvotor.activity.DcsUnityPlayerProxyActivity");
            notificationIntent = new Intent(context, cls);

        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return;
        }

        if (launchOption != null) {
            notificationIntent.putExtra("launch", launchOption);
        }
        if (mid != null) {
            notificationIntent.putExtra("mid", mid);
        }
		// set intent so it does not start a new activity
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, so its launch and mid
		// extras are replaced by those of the latest push.
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent,PendingIntent.FLAG_UPDATE_CURRENT);				

		NotificationCompat.Builder mBuilder =
		        new NotificationCompat.Builder(context);
		mBuilder.setContentIntent(intent);
		Resources resources = context.getResources();
		//アイコンはnotif_iconを設定
		int iconId = resources.getIdentifier("notif_icon", "drawable", context.getPackageName());
		mBuilder.setSmallIcon(iconId);
		//タイトル
		String title = extras.getString("title");
		// A missing or empty title falls back to the app_name string resource.
		if (title == null || title.isEmpty()) {
		    title = context.getString(resources.getIdentifier("app_name", "string", context.getPackageName()));
		}
		mBuilder.setContentTitle(title);
		//メッセージ
		mBuilder.setContentText(message);
		mBuilder.setWhen(System.currentTimeMillis());
		if (0 <= badge) {
		    mBuilder.setNumber(badge);
		}

		String subText = extras.getString("subtext");
		if (subText != null && !subText.isEmpty()) {
		    mBuilder.setSubText(subText);
		}

		String contentInfo = extras.getString("info");
		if (contentInfo != null && !contentInfo.isEmpty()) {
		    mBuilder.setContentInfo(contentInfo);
		}

		// The expanded style is applied only when big-content-title or summary-text is given;
		// big-text alone, or the alert copied in as fallback, does not switch it on.
		boolean setBigStyle = false;
		NotificationCompat.BigTextStyle big = new NotificationCompat.BigTextStyle();
		String bigContentTitle = extras.getString("big-content-title");
		if (bigContentTitle != null && !bigContentTitle.isEmpty()) {
		    setBigStyle = true;
		    big.setBigContentTitle(bigContentTitle);
		}
		String bigText = extras.getString("big-text");
		if (bigText == null || bigText.isEmpty()) {
		    bigText = message;
		}
		big.bigText(bigText);
		String summaryText = extras.getString("summary-text");
		if (summaryText != null && !summaryText.isEmpty()) {
		    big.setSummaryText(summaryText);
		    setBigStyle = true;
		}
		if (setBigStyle) {
		    mBuilder.setStyle(big);
		}
		mBuilder.setAutoCancel(true);
		Log.d(TAG, "build notify");
		NotificationManagerCompat notificationManager = NotificationManagerCompat.from(context);
		// Id 0 is used for every push, so each new notification replaces the one before instead of
		// stacking.
		notificationManager.notify(0,mBuilder.build());
    }

}
