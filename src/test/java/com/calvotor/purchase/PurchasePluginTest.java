/*
 * Runs PurchasePlugin under Robolectric against a billing service object bound to the store's bind
 * intent, with the game's player activity started and the plugin set up for game object "Shop".
 * Each test then checks two things: the lines the plugin sent through UnityPlayer.messages, and
 * the transaction, signed data and signature the plugin holds. UnityPlayer.messages is static, so
 * start clears it first. The player field keeps the activity that receives the purchase screen
 * request and its result. The main looper is idled after calls whose work is posted rather than
 * run at once.
 */
package com.calvotor.purchase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.android.vending.billing.StandInStore;
import com.calvotor.activity.DcsUnityPlayerNativeActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class PurchasePluginTest {

    /**
     * Each payment line is "Shop", the method name and "PaymentTransaction" with the state joined
     * without a space, e.g. "Shop OnPluginPaymentTransaction PaymentTransactionPurchased".
     */
    private static final String PAYMENT = "Shop OnPluginPaymentTransaction PaymentTransaction";
    /**
     * Its purchaseToken "tok-1" is what consumePurchase matches when removing the owned item.
     */
    private static final String RECEIPT = "{\"productId\":\"gem100\",\"purchaseToken\":\"tok-1\"}";

    /** A store that lies among the tests alone: its buy screen is paid, and holds the item as owned. */
    static class PaidStore extends StandInStore {
        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            // Marking the item owned before answering lets the later getPurchases and
            // consumePurchase checks show whether the plugin consumed it.
            owned.put(sku, new String[] {RECEIPT, "signature-1"});
            Bundle answer = new Bundle();
            // Android 12 and later refuse a PendingIntent without a mutability flag.
            answer.putParcelable("BUY_INTENT", PendingIntent.getActivity(RuntimeEnvironment.getApplication(), 0,
                    new Intent("buy"), PendingIntent.FLAG_IMMUTABLE));
            return answer;
        }
    }

    private DcsUnityPlayerNativeActivity player;

    /**
     * The store is registered for the bind intent before the activity and plugin start, so
     * whichever of them binds receives this store.
     */
    private PurchasePlugin start(StandInStore store) {
        UnityPlayer.messages.clear();
        Intent bind = new Intent("com.android.vending.billing.InAppBillingService.BIND").setPackage("com.android.vending");
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                bind, new ComponentName("com.android.vending", "Store"), store);
        player = Robolectric.buildActivity(DcsUnityPlayerNativeActivity.class).setup().get();
        PurchasePlugin plugin = new PurchasePlugin();
        plugin.init("Shop");
        // Lets the service connection and any other main-looper work queued during init finish
        // before the test acts.
        idle();
        return plugin;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void buyingFromTheStandInStoreFailsAndStoresNothing() {
        PurchasePlugin plugin = start(new StandInStore());
        plugin.buyProduct("gem100");
        idle();

        // StandInStore answers every buy with response code 1 (user cancelled), so the expected
        // lines are Purchasing, then Failed.
        assertEquals(Arrays.asList(PAYMENT + "Purchasing", PAYMENT + "Failed"), UnityPlayer.messages);
        assertNull(plugin.getTransaction());
    }

    @Test
    public void pendingPurchaseIsVerifiedRestoredAndFinished() {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
        // The pending purchase is written with commit before start, so the plugin can find it when
        // it initialises.
        prefs.edit().putString("productId", "gem100").putString("signedData", RECEIPT).putString("signature", "signature-1").commit();
        PurchasePlugin plugin = start(new StandInStore());

        assertEquals("1", plugin.getTransaction());
        assertEquals(RECEIPT, plugin.getSignedData());
        assertEquals("signature-1", plugin.getSignature());
        // With a transaction still pending, buying another product only reports Verify; no
        // Purchasing line appears.
        plugin.buyProduct("gem200");
        assertEquals(Collections.singletonList(PAYMENT + "Verify"), UnityPlayer.messages);

        plugin.finishTransaction();
        assertNull(plugin.getTransaction());
        assertNull(plugin.getSignedData());
    }

    @Test
    public void resultsWithoutIntentOrNotTheFlowsOwnAreReported() {
        PurchasePlugin plugin = start(new StandInStore());
        // 10001 is the purchase flow's request code, so a missing result intent is expected to
        // report Exception.
        plugin.onActivityPurchaseResult(10001, Activity.RESULT_OK, null);
        // Any other request code is expected to report Failed.
        plugin.onActivityPurchaseResult(42, Activity.RESULT_OK, new Intent());
        idle();

        assertEquals(Arrays.asList(PAYMENT + "Exception", PAYMENT + "Failed"), UnityPlayer.messages);
    }

    @Test
    public void paidPurchaseIsStoredAndConsumed() {
        PaidStore store = new PaidStore();
        PurchasePlugin plugin = start(store);
        plugin.buyProduct("gem100");
        assertEquals(10001, shadowOf(player).getLastIntentSenderRequest().requestCode);

        // Response code 0 means OK; the data and signature match what PaidStore stored, as a real
        // purchase answer would.
        Intent answer = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", RECEIPT).putExtra("INAPP_DATA_SIGNATURE", "signature-1");
        shadowOf(player).callOnActivityResult(10001, Activity.RESULT_OK, answer);
        idle();

        assertEquals(PAYMENT + "Purchasing", UnityPlayer.messages.get(0));
        assertEquals(PAYMENT + "Purchased", UnityPlayer.messages.get(1));
        assertEquals("1", plugin.getTransaction());
        assertEquals(RECEIPT, plugin.getSignedData());
        assertEquals("signature-1", plugin.getSignature());
        assertTrue(store.getPurchases(3, "com.calvotor.pnote", "inapp", null).getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
        // Code 8 means not owned: tok-1 is already gone, which shows the plugin consumed it.
        assertEquals(8, store.consumePurchase(3, "com.calvotor.pnote", "tok-1"));
    }
}
