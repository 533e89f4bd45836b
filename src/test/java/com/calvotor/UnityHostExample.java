/*
 * Drives the plugin end to end in one Robolectric test with no device. It starts a local push
 * server, routes the billing bind intent to StandInStore, follows the launcher into the player and
 * runs the registration service by hand. It then calls the shop, the local notification and the
 * permission helpers. It asserts nothing and prints each step, ending with what collected in
 * UnityPlayer.messages.
 */
package com.calvotor;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlarmManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.android.vending.billing.StandInStore;
import com.calvotor.activity.DcsUnityPlayerNativeActivity;
import com.calvotor.activity.DcsUnityPlayerProxyActivity;
import com.calvotor.activity.helper.PermissionHelper;
import com.calvotor.pnote.RegistrationIntentService;
import com.calvotor.purchase.PurchasePlugin;
import com.galrirel.theatre.LocalNotification.DcsLocalNotification;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

import pnote.server.PnoteServer;

/**
 * The example: does Unity's part and no more. It starts the game as Android's launcher would, runs
 * the push registration that the player starts, makes the calls that the game's scripts make and
 * prints what reaches Unity. Run it with: mvn -q test -Dtest=UnityHostExample
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHostExample {

    @Test
    public void playTheGame() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Listening before registration runs so the token post has a receiver; it is stopped right
        // after registration.
        PnoteServer pnote = new PnoteServer(PnoteServer.PORT);
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        // Robolectric answers bindService for exactly this intent with the given component and
        // binder, so IabHelper.startSetup connects without the real store.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "StandInStore"), new StandInStore());

        // Android's launcher opens the game.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        DcsUnityPlayerProxyActivity launcher = Robolectric.buildActivity(DcsUnityPlayerProxyActivity.class, launch).setup().get();
        // Robolectric records started activities instead of launching them, so the intent is taken
        // from the launcher's shadow and the player is built from it by hand.
        Intent play = shadowOf(launcher).getNextStartedActivity();
        System.out.println("Launcher hands over to " + play.getComponent().getShortClassName());
        DcsUnityPlayerNativeActivity player = Robolectric.buildActivity(DcsUnityPlayerNativeActivity.class, play).setup().get();
        Intent registration = shadowOf(player).getNextStartedService();
        // IntentService work runs only when handleIntent is called, so registration happens here,
        // synchronously, before the server stops.
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();
        pnote.stop();
        System.out.println("Tokens registered with pNote: " + pnote.tokens);

        // The game's scripts.
        PurchasePlugin shop = new PurchasePlugin();
        shop.init("Shop");
        // Idling the main looper runs the listeners that IabHelper posted to its handler; without
        // this, the setup and purchase answers would stay queued.
        shadowOf(Looper.getMainLooper()).idle();
        shop.buyProduct("gem100");
        shadowOf(Looper.getMainLooper()).idle();

        DcsLocalNotification.SetMessage(1, 2030, 1, 1, 9, 0, 0, "Daily bonus", "Your bonus is waiting");
        AlarmManager alarms = (AlarmManager) app.getSystemService(Context.ALARM_SERVICE);
        // Reads back the alarm that SetMessage scheduled; the Date prints in the JVM's default
        // time zone.
        System.out.println("Local notification set for " + new Date(shadowOf(alarms).peekNextScheduledAlarm().getTriggerAtMs()));
        System.out.println("hasPermission(CAMERA) = " + PermissionHelper.hasPermission(Manifest.permission.CAMERA));

        System.out.println("Reached Unity:");
        for (String message : UnityPlayer.messages) {
            System.out.println("  " + message);
        }
    }
}
