/*
 * Receives the alarm broadcasts that DcsLocalNotification.SetMessage schedules and, when the game
 * is not in front, posts a system notification with the id, title and message carried in the
 * intent extras. CreateMessage builds that notification with a tap action that opens the proxy
 * activity; errors from either step are logged, not thrown.
 */
package com.galrirel.theatre.LocalNotification;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

/**
 *  通知を宣士するレシーバー
 */
public class LocalNotificationReciver extends BroadcastReceiver{


    @Override
    public void onReceive(Context context, Intent intent) {
    	Log.i("LocalNotification","onRecive");  
    	 // The notification is posted only when the game's process is not in front; otherwise the
    	 // alarm is just logged. The running task list can't tell, as it holds only the app's own
    	 // tasks, or none once they are removed.
    	 RunningAppProcessInfo state = new RunningAppProcessInfo();
    	 ActivityManager.getMyMemoryState(state);
    	 
    	 //	フォアグランドでない場合通知を出す
    	 if(state.importance != RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
    	 {
        	Log.i("LocalNotification","App BackGournd");      		 

				Bundle bundle = intent.getExtras();
			    // If no id extra is present, the notification id falls back to 1.
			    int id = bundle.getInt("LocalNotification_id",1);
				String title = bundle.getString("LocalNotification_title");
				String msg = bundle.getString("LocalNotification_msg");
				try{
					// The alarm's id is reused as the notification id, so notifications with
					// different ids stand side by side, while a repeated id replaces the earlier
					// one.
					CreateMessage(id,title,msg,context, intent);
					
				}
				catch(Exception ee)
				{
			    	// This also catches the ClassNotFoundException that CreateMessage throws when
			    	// the proxy activity class can't be loaded.
			    	Log.e("LocalNotification",ee.getMessage());  

				}

			}
	    	 else{
	    	    	Log.i("LocalNotification","App ForeGround"); 
	    	 }
		}

     
    
    /**
     * 通知を生成する
     * @param title
     * @param msg
     * @param context
     * @param intent
     * @throws ClassNotFoundException
     */
    private void CreateMessage(int id, String title,String msg,Context context, Intent intent) throws ClassNotFoundException{

    	Log.i("LocalNotification","CreateMessage");

    	Class<?> nextActivity;
    	//  通知をクリックした際のActivity
    	 nextActivity = Class.forName("com.calvotor.activity.DcsUnityPlayerProxyActivity");
    	
    	
        Intent notificationIntent = new Intent(context, nextActivity);

        //  注
        //コンテキストオブジェクトのフラグがFLAG_ACTIVITY_SINGLE_TOPの場合、直前と同じActivityであればインスタンスを生成せずにすでにあるものを使いまわします。つまり終わらせず再利用します。
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Request code 0 with FLAG_UPDATE_CURRENT gives every notification the same PendingIntent
        // for the tap, so all of them open the same activity in the same way.
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, notificationIntent,  PendingIntent.FLAG_UPDATE_CURRENT);
        Resources res = context.getResources();
        
        //アイコンはランタイムで取得する
        int icon = res.getIdentifier("notif_icon","drawable",context.getPackageName());

			try
			{
				NotificationCompat.Builder builder = new NotificationCompat.Builder(context);  
				builder.setTicker(msg);  
				// getIdentifier returns 0 when the package has no drawable named notif_icon.
				builder.setSmallIcon(icon);  
				builder.setContentTitle(title);
				builder.setContentText(msg);
				builder.setWhen(System.currentTimeMillis());  
				builder.setDefaults(android.app.Notification.DEFAULT_SOUND | android.app.Notification.DEFAULT_VIBRATE);  
				// Auto-cancel removes the notification once the user taps it.
				builder.setAutoCancel(true);  
				//  タップ時の遷移先
				builder.setContentIntent(contentIntent);
				NotificationManager manager = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);  
				manager.notify(id, builder.build());  
			}
			catch(Exception ee)
			{
				// A failure while building or posting is printed, and the broadcast ends without a
				// notification.
				ee.printStackTrace();
			}
    }

}
