package com.galrirel.theatre.LocalNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;

import com.calvotor.activity.DcsUnityPlayerNativeActivity;
import com.calvotor.activity.DcsUnityPlayerProxyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowApplication;

import java.util.Calendar;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class LocalNotificationTest {

    private Context context;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void startGame() {
        context = Robolectric.buildActivity(DcsUnityPlayerNativeActivity.class).setup().get();
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    private void inFront(String packageName) {
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** Sets the alarm for 2030-12-24 18:30:15 local time, checks when it fires, and fires it. */
    private void setAndFire() {
        DcsLocalNotification.SetMessage(7, 2030, 12, 24, 18, 30, 15, "Event", "It starts now");
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.getTriggerAtMs());
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(2030, at.get(Calendar.YEAR));
        assertEquals(Calendar.DECEMBER, at.get(Calendar.MONTH));
        assertEquals(24, at.get(Calendar.DAY_OF_MONTH));
        assertEquals(18, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(30, at.get(Calendar.MINUTE));
        assertEquals(15, at.get(Calendar.SECOND));
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alarmPostsTheNotificationWhenAnotherAppIsInFront() {
        inFront("com.android.launcher");
        setAndFire();

        Notification posted = shadowOf(notifications).getNotification(7);
        assertEquals("Event", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("It starts now", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(DcsUnityPlayerProxyActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
    }

    @Test
    public void alarmPostsNothingWhenTheGameIsInFront() {
        inFront(context.getPackageName());
        setAndFire();

        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void clearSettingCancelsTheAlarmAndTheNotifications() {
        inFront("com.android.launcher");
        setAndFire();
        DcsLocalNotification.SetMessage(8, 2031, 1, 1, 9, 0, 0, "Later", "Again");

        DcsLocalNotification.ClearSetting();

        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void receiverRegistersOnceUntilStopped() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        int before = app.getRegisteredReceivers().size();
        DcsLocalNotification.StartReceiver();
        DcsLocalNotification.StartReceiver();
        assertEquals(before + 1, app.getRegisteredReceivers().size());
        DcsLocalNotification.StopReceiver();
        DcsLocalNotification.StopReceiver();
        assertEquals(before, app.getRegisteredReceivers().size());
    }
}
