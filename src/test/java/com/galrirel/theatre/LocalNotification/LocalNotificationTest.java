/*
 * Tests DcsLocalNotification: SetMessage schedules a wake-up alarm for an id at a given local
 * time, and firing it posts a notification under that id only while the game is not in front.
 * gameRuns fakes what ActivityManager reports: the process importance, and whether the game's task
 * is listed. setAndFire schedules the alarm, checks its time, fires it and idles the main looper
 * so the receiver runs. Other tests cover two ids at once, ClearSetting, and repeated
 * StartReceiver and StopReceiver calls. startGame builds the player activity before each test, and
 * that activity supplies the system services.
 */
package com.galrirel.theatre.LocalNotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Looper;
import android.os.Process;

import com.calvotor.activity.DcsUnityPlayerNativeActivity;
import com.calvotor.activity.DcsUnityPlayerProxyActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivityManager;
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
        // Building the native activity sets UnityPlayer.currentActivity, which is needed for the
        // game to count as running.
        context = Robolectric.buildActivity(DcsUnityPlayerNativeActivity.class).setup().get();
        alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));
        notifications = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * Sets the game process's importance; Android 5 and later list the game's own task whatever
     * is in front, and none once the task is removed.
     */
    private void gameRuns(int importance, boolean taskListed) {
        // The top activity is the game's own, matching what Android 5 and later report for the
        // app's own task.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(context, DcsUnityPlayerNativeActivity.class);
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                context.getPackageName(), Process.myPid(), new String[] {context.getPackageName()});
        process.importance = importance;
        ShadowActivityManager activities = shadowOf((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE));
        // An empty list stands for the game's task having been removed from recents.
        activities.setTasks(taskListed ? Collections.singletonList(task) : Collections.<ActivityManager.RunningTaskInfo>emptyList());
        activities.setProcesses(Collections.singletonList(process));
    }

    /** Sets the alarm for 2030-12-24 18:30:15 local time, checks when it fires, and fires it. */
    private void setAndFire() {
        // Month is 1-based here: 12 is expected to become Calendar.DECEMBER (11), while the other
        // fields are checked unchanged.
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
        // Firing sends the alarm's PendingIntent; the idle that follows delivers the broadcast to
        // the receiver, which posts the notification.
        alarms.fireAlarm(alarm);
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void alarmPostsTheNotificationWhenTheGameIsInBackground() {
        // Service importance with the task still listed counts as background, so a notification is
        // expected.
        gameRuns(RunningAppProcessInfo.IMPORTANCE_SERVICE, true);
        setAndFire();

        Notification posted = shadowOf(notifications).getNotification(7);
        assertEquals("Event", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("It starts now", posted.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(DcsUnityPlayerProxyActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        // After clearing, the second round checks that a cached process with no listed task also
        // gets exactly one notification.
        notifications.cancelAll();
        gameRuns(RunningAppProcessInfo.IMPORTANCE_CACHED, false);
        setAndFire();
        assertEquals(1, shadowOf(notifications).size());
    }

    @Test
    public void alarmPostsNothingWhenTheGameIsInFront() {
        // Foreground importance means the game is in front, so firing posts nothing.
        gameRuns(RunningAppProcessInfo.IMPORTANCE_FOREGROUND, true);
        setAndFire();

        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void alarmsWithOtherIdsEachFire() {
        gameRuns(RunningAppProcessInfo.IMPORTANCE_SERVICE, true);
        DcsLocalNotification.SetMessage(8, 2031, 1, 1, 9, 0, 0, "Later", "Again");
        setAndFire();
        // Fires whichever alarm is scheduled next; the test expects notifications under both ids,
        // so one alarm does not replace the other.
        alarms.fireAlarm(alarms.peekNextScheduledAlarm());
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("Event", shadowOf(notifications).getNotification(7).extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Later", shadowOf(notifications).getNotification(8).extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void clearSettingCancelsTheAlarmAndTheNotifications() {
        gameRuns(RunningAppProcessInfo.IMPORTANCE_SERVICE, true);
        setAndFire();
        DcsLocalNotification.SetMessage(8, 2031, 1, 1, 9, 0, 0, "Later", "Again");

        // Both the fired id 7's notification and id 8's unfired alarm are expected to be gone
        // after this.
        DcsLocalNotification.ClearSetting();

        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void receiverRegistersOnceUntilStopped() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // Counted first, because building the activity may already have registered receivers.
        int before = app.getRegisteredReceivers().size();
        DcsLocalNotification.StartReceiver();
        // A second start is expected to add no receiver, and a second stop to remove none.
        DcsLocalNotification.StartReceiver();
        assertEquals(before + 1, app.getRegisteredReceivers().size());
        DcsLocalNotification.StopReceiver();
        DcsLocalNotification.StopReceiver();
        assertEquals(before, app.getRegisteredReceivers().size());
    }
}
