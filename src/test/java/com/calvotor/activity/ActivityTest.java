/*
 * Checks the activity layer under Robolectric. The launcher forwards its extras to the player and
 * finishes. The player records itself as the instance, starts registration and forwards activity
 * results to its observer. A view URL is saved to shared preferences before handing over to the
 * launcher, and PermissionHelper asks only for permissions not yet granted.
 */
package com.calvotor.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;

import com.calvotor.activity.helper.PermissionHelper;
import com.calvotor.pnote.RegistrationIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ActivityTest {

    @Test
    public void launcherHandsOverToThePlayerWithItsExtras() {
        // launch and mid are the extras a notification tap carries; the launcher copies the whole
        // bundle, so any other extras would pass the same way.
        Intent tap = new Intent(Intent.ACTION_MAIN).putExtra("launch", "shop").putExtra("mid", "42");
        Activity proxy = Robolectric.buildActivity(DcsUnityPlayerProxyActivity.class, tap).setup().get();

        Intent next = shadowOf(proxy).getNextStartedActivity();
        assertEquals(DcsUnityPlayerNativeActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("shop", next.getStringExtra("launch"));
        assertEquals("42", next.getStringExtra("mid"));
        // isFinishing shows that finish() was called in onCreate right after startActivity.
        assertTrue(proxy.isFinishing());
    }

    @Test
    public void playerStartsRegistrationAndHandsResultsToTheObserver() {
        DcsUnityPlayerNativeActivity player = Robolectric.buildActivity(DcsUnityPlayerNativeActivity.class).setup().get();
        // The static handle points at the activity that setup() just created.
        assertEquals(player, DcsUnityPlayerNativeActivity.getInstance());
        Intent service = shadowOf(player).getNextStartedService();
        assertEquals(RegistrationIntentService.class.getName(), service.getComponent().getClassName());

        final Object[] got = new Object[3];
        // A lambda fits because PurchaseObserver has one method; the array lets the lambda record
        // its arguments for the checks below.
        player.setIabHelperObserver((requestCode, resultCode, intent) -> {
            got[0] = requestCode;
            got[1] = resultCode;
            got[2] = intent;
        });
        Intent data = new Intent();
        // onActivityResult is protected and reachable only because the test shares the activity's
        // package.
        player.onActivityResult(10001, Activity.RESULT_OK, data);
        assertEquals(10001, got[0]);
        assertEquals(Activity.RESULT_OK, got[1]);
        // Intent does not override equals, so this checks that the very same object was passed
        // through.
        assertEquals(data, got[2]);
    }

    @Test
    public void urlIsStoredAndHandsOverToTheLauncher() {
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse("calvotorpnote://open?item=7"));
        UrlSchemeCallbackActivity activity = Robolectric.buildActivity(UrlSchemeCallbackActivity.class, view).setup().get();

        Application app = RuntimeEnvironment.getApplication();
        assertEquals("calvotorpnote://open?item=7",
                app.getSharedPreferences(app.getPackageName(), Context.MODE_PRIVATE).getString("URLScheme", null));
        // Advancing the main looper by 50 ms of fake time lets any posted or delayed hand-over run
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        assertEquals(DcsUnityPlayerProxyActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void permissionIsAskedOnlyWhenNotGranted() {
        DcsUnityPlayerNativeActivity player = Robolectric.buildActivity(DcsUnityPlayerNativeActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(player);

        shadow.grantPermissions(Manifest.permission.CAMERA);
        // PermissionHelper takes no activity argument; the checks work against the player built
        // above.
        assertTrue(PermissionHelper.hasPermission(Manifest.permission.CAMERA));
        PermissionHelper.requestPermission(Manifest.permission.CAMERA);
        // A granted permission triggers no request, so the shadow has recorded none.
        assertNull(shadow.getLastRequestedPermission());

        shadow.denyPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals(false, PermissionHelper.hasPermission(Manifest.permission.RECORD_AUDIO));
        PermissionHelper.requestPermission(Manifest.permission.RECORD_AUDIO);
        // A denied permission is requested, and it is the first entry of the recorded request.
        assertEquals(Manifest.permission.RECORD_AUDIO, shadow.getLastRequestedPermission().requestedPermissions[0]);
    }
}
