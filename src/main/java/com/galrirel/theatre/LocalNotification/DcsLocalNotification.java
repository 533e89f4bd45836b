/*
 * Schedules and cancels the game's local notifications. SetMessage sets one AlarmManager alarm per
 * id, whose broadcast names LocalNotificationReciver and carries the id, title and message, and it
 * records the id in shared preferences. ClearSetting reads those ids back to cancel each alarm,
 * then empties the list and removes all shown notifications. StartReceiver and StopReceiver use
 * the static field to keep at most one receiver instance registered on the current Unity activity.
 */
package com.galrirel.theatre.LocalNotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;
import java.util.HashSet;
import java.util.Set;

/**
 * ローカル通知ラッパー本体
 */
public class DcsLocalNotification {
	
	//	レシーバー
	static LocalNotificationReciver receiver = null;

	/**
	 * 通知の宣士用のレシーバーを開始する
	 */
	public static void StartReceiver()
	{
        // Repeat calls do nothing while an instance is registered; StopReceiver clears the field
        // so that a later call registers a fresh one.
        if(receiver == null)
   		{
	     	Log.i("LocalNotification","regist receiver"); 		
   			// レシーバーに登録する
   			Activity activity = UnityPlayer.currentActivity;
	    	receiver = new LocalNotificationReciver();
	    	IntentFilter filter = new IntentFilter();
	    	activity.registerReceiver(receiver, filter);
   		}
	}
	
	/**
	 * レシーバーの停止
	 */
	public static void StopReceiver()
	{
        if(receiver != null){
        	Log.i("LocalNotification","unregist receiver");
    		Activity activity = UnityPlayer.currentActivity;
        	activity.unregisterReceiver( receiver );
        	receiver = null;
        }
	}
	
	
	/**
	 * 通知のメッセージの設定を行う
	 * @param id 通知のid
	 * @param year 年
	 * @param month 月
	 * @param day 日
	 * @param hourofday 時間
	 * @param minites 分
	 * @param second 秒
	 * @param title タイトル
	 * @param msg メッセージの内容
	 */
	public static void SetMessage(int id,int year,int month, int day, int hourofday, int minites, int second, String title, String msg) 
	{
		try{
		    Activity activity = UnityPlayer.currentActivity;    
		    Context context = activity.getApplicationContext();
		    Intent intent = new Intent(context, LocalNotificationReciver.class);
		    Bundle bundle = new Bundle();
		    bundle.putInt("LocalNotification_id", id);
		    bundle.putString("LocalNotification_title", title);
		    bundle.putString("LocalNotification_msg", msg);
		    intent.putExtras(bundle);
			// The id is the request code, so each id has its own PendingIntent and alarm; setting an
			// id again replaces that id's alarm, title and message.
			PendingIntent pending = PendingIntent.getBroadcast(
			context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

			Calendar calendar = Calendar.getInstance();
			calendar.setTimeInMillis(System.currentTimeMillis());
			// Calendar months start at zero, so month 12 becomes index 11 (December); set leaves
			// the milliseconds alone, so the trigger time keeps the millisecond part of the
			// current time set above.
			calendar.set(year, month - 1, day, hourofday, minites, second);
			Log.i("LocalNotification",calendar.toString());
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			am.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pending);
			// The ids are kept, past a restart too, so that ClearSetting can cancel each alarm.
			SharedPreferences prefs = context.getSharedPreferences("LocalNotification", Context.MODE_PRIVATE);
			// The set from getStringSet is copied because the stored instance must not be
			// modified; adding an id that is already present leaves the set unchanged.
			Set<String> ids = new HashSet<String>(prefs.getStringSet("ids", new HashSet<String>()));
			ids.add(String.valueOf(id));
			prefs.edit().putStringSet("ids", ids).apply();
		}
		catch(Exception ee)
		{
			// A failure is printed and swallowed, and if it came before the preferences step the
			// id is not recorded.
			ee.printStackTrace();
		}
	}
	
	/**
	 * 全ての設定の破棄
	 */
	public static void ClearSetting() {
		Log.i("LocalNotification","clear");
		
		//	アラームを解除する
		try{
		    Activity activity = UnityPlayer.currentActivity;    
		    Context context = activity.getApplicationContext();
		    // This intent has no extras, but PendingIntent matching ignores extras, so with the
		    // same class and request code it finds each alarm that SetMessage made.
		    Intent intent = new Intent(context, LocalNotificationReciver.class);
			AlarmManager am = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
			SharedPreferences prefs = context.getSharedPreferences("LocalNotification", Context.MODE_PRIVATE);
			// The ids were stored with String.valueOf, so parseInt turns each back into its
			// request code; an absent set cancels nothing.
			for (String id : prefs.getStringSet("ids", new HashSet<String>())) {
				PendingIntent pending = PendingIntent.getBroadcast(
				context, Integer.parseInt(id), intent, PendingIntent.FLAG_UPDATE_CURRENT);
				am.cancel(pending);
			}
			prefs.edit().remove("ids").apply();
		}
		catch(Exception ee)
		{
			ee.printStackTrace();
		}
		
		//	すべての通知を削除する
		try{
		     // A separate try clears the shown notifications even when cancelling the alarms
		     // failed.
		     Activity activity = UnityPlayer.currentActivity;   
			 NotificationManager notificationManager = (NotificationManager) activity.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
		     
			  notificationManager.cancelAll();

			}
			catch(Exception ee)
			{
				ee.printStackTrace();
			}
	}	
}
