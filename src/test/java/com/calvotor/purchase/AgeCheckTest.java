/*
 * Tests the age check dialogs by clicking their buttons under Robolectric and reading the
 * UnityPlayer.messages each answer produces. Every message is addressed to the Shop object named
 * in init. The tests cover the confirm dialog, the year and month picker, the server-error retry
 * dialog, and OnPuase closing two open dialogs.
 */
package com.calvotor.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;

import com.calvotor.activity.DcsUnityPlayerNativeActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class AgeCheckTest {

    private PurchasePlugin plugin;

    @Before
    public void startGame() {
        // Builds the player first, so a live activity is set as the instance before the plugin
        // starts.
        Robolectric.buildActivity(DcsUnityPlayerNativeActivity.class).setup();
        plugin = new PurchasePlugin();
        plugin.init("Shop");
        // Cleared after init so only the dialogs' answers are compared.
        UnityPlayer.messages.clear();
    }

    private static AlertDialog click(int button) {
        // Always acts on the newest dialog, so each click hits whatever the last show call opened.
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        dialog.getButton(button).performClick();
        // Idling runs anything the click posted to the main looper before the messages are read.
        shadowOf(Looper.getMainLooper()).idle();
        return dialog;
    }

    @Test
    public void confirmDialogOkAndCancelReachUnity() {
        plugin.showAlertConfrim("Age", "Are you 20 or over?");
        click(DialogInterface.BUTTON_POSITIVE);
        plugin.showAlertConfrim("Age", "Are you 20 or over?");
        click(DialogInterface.BUTTON_NEGATIVE);

        assertEquals(Arrays.asList("Shop OnPluginConfrimAgeLimit ConfrimAgeLimitOK", "Shop OnPluginConfrimAgeLimit ConfrimAgeLimitCancel"),
                UnityPlayer.messages);
    }

    @Test
    public void pickerStartedFromYearAndMonthAnswersThem() {
        // The picker starts at the given year and month, and OK sends them back unchanged as JSON.
        plugin.showPickerInput("1990", "4", false);
        click(DialogInterface.BUTTON_POSITIVE);

        assertEquals(Collections.singletonList("Shop OnPluginInputAgeLimitCompleted {\"year\":1990,\"month\":4}"), UnityPlayer.messages);
    }

    @Test
    public void pickerCancelAndServerErrorRetryReachUnity() {
        // Null year and month leave the picker without earlier user data, so Cancel is the only
        // answer checked here.
        plugin.showPickerInput(null, null, true);
        click(DialogInterface.BUTTON_NEGATIVE);
        plugin.showAlertSVError("Error", "Try again?");
        click(DialogInterface.BUTTON_POSITIVE);

        assertEquals(Arrays.asList("Shop OnPluginInputAgeLimitFailed InputAgeLimitCancel", "Shop OnPluginInputAgeLimitFailed InputAgeLimitRetry"),
                UnityPlayer.messages);
    }

    @Test
    public void pauseClosesWhatIsOpenAndReportsCancel() {
        plugin.showAlertConfrim("Age", "Are you 20 or over?");
        AlertDialog confirm = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        plugin.showPickerInput("1990", "4", false);
        AlertDialog picker = (AlertDialog) ShadowAlertDialog.getLatestDialog();

        // Two pauses in a row; between them both dialogs close, and each cancel is reported
        // exactly once, confirm first.
        PurchasePlugin.OnPuase();
        PurchasePlugin.OnPuase();

        assertFalse(confirm.isShowing());
        assertFalse(picker.isShowing());
        assertEquals(Arrays.asList("Shop OnPluginConfrimAgeLimit ConfrimAgeLimitCancel", "Shop OnPluginInputAgeLimitFailed InputAgeLimitCancel"),
                UnityPlayer.messages);
    }
}
