/*
 * Tests push from end to end under Robolectric. Registration must post the instance ID token to a
 * local server and send nothing to Unity. A failing or absent server must produce exactly one
 * error message to Unity, and a token refresh must restart registration. Each received message
 * must post one notification whose text, badge, style and tap intent come from the message extras.
 */
package com.calvotor.pnote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.calvotor.activity.DcsUnityPlayerProxyActivity;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.android.gms.iid.InstanceID;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.net.InetSocketAddress;
import java.util.Collections;

import pnote.server.PnoteServer;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private Application app;

    @Before
    public void clearMessages() {
        app = RuntimeEnvironment.getApplication();
        // UnityPlayer.messages is static and collects across tests, so it is emptied before each
        // one.
        UnityPlayer.messages.clear();
    }

    private void register() {
        // handleIntent runs the service's work on the test thread, so everything it sends is in
        // place when register returns.
        Robolectric.buildIntentService(RegistrationIntentService.class, new Intent()).create().handleIntent();
    }

    @Test
    public void registrationPostsTheInstanceIdTokenToTheServer() throws Exception {
        PnoteServer server = new PnoteServer(PnoteServer.PORT);
        try {
            register();
        } finally {
            // Stopped in finally so the port is free for later tests even when registration
            // throws.
            server.stop();
        }
        // The expected token is fetched the way registration must fetch it, with this sender ID
        // and the instance ID scope; the server must hold exactly that one token.
        String token = InstanceID.getInstance(app).getToken("YOUR_GCM_SENDER_ID", GoogleCloudMessaging.INSTANCE_ID_SCOPE, null);
        assertEquals(Collections.singletonList(token), server.tokens);
        assertTrue(UnityPlayer.messages.isEmpty());
    }

    @Test
    public void serverErrorOrNoServerReachesUnity() throws Exception {
        // Binds the same port PnoteServer uses and answers 500 with no body (length -1), so the
        // client receives a non-2xx status.
        HttpServer failing = HttpServer.create(new InetSocketAddress("localhost", PnoteServer.PORT), 0);
        failing.createContext("/", exchange -> {
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        failing.start();
        try {
            register();
        } finally {
            failing.stop(0);
        }
        // The last part is the text of PnoteUtil's IOException for status 500.
        assertEquals(Collections.singletonList("pNote pNoteServerPostError pNote server answered 500"), UnityPlayer.messages);

        UnityPlayer.messages.clear();
        // With nothing listening on the port, the connection itself fails. Only the prefix is
        // checked, because the rest of the error text comes from the platform.
        register();
        assertEquals(1, UnityPlayer.messages.size());
        assertTrue(UnityPlayer.messages.get(0).startsWith("pNote pNoteServerPostError "));
    }

    @Test
    public void tokenRefreshStartsRegistration() {
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        // Robolectric records a started service on the application's shadow rather than running
        // it, so the test checks only which service was asked for.
        assertEquals(RegistrationIntentService.class.getName(),
                shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private Notification push(String... keysAndValues) {
        // Builds a GCM-style delivery: the receive action, a sender in from, and each key/value
        // pair as a string extra.
        Intent message = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("from", "sender");
        // keysAndValues is read in pairs, so an odd count would index past the end.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            message.putExtra(keysAndValues[i], keysAndValues[i + 1]);
        }
        Robolectric.buildService(MyGcmListenerService.class, message).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Each test calls push once, so exactly one posted notification is expected.
        assertEquals(1, shadowOf(manager).size());
        return shadowOf(manager).getNotification(0);
    }

    @Test
    public void pushPostsANotificationThatOpensTheLauncher() {
        Notification posted = push("title", "Sale", "alert", "Half price today", "badge", "3", "launch", "shop", "mid", "99");

        assertEquals("Sale", posted.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price today", posted.extras.getString(Notification.EXTRA_TEXT));
        // The badge string "3" becomes the notification's number.
        assertEquals(3, posted.number);
        // No template extra means no style was set, since neither big-content-title nor
        // summary-text was sent.
        assertNull(posted.extras.getString(Notification.EXTRA_TEMPLATE));
        // getSavedIntent exposes the intent inside the PendingIntent, so its target and extras can
        // be checked.
        Intent tap = shadowOf(posted.contentIntent).getSavedIntent();
        assertEquals(DcsUnityPlayerProxyActivity.class.getName(), tap.getComponent().getClassName());
        assertEquals("shop", tap.getStringExtra("launch"));
        assertEquals("99", tap.getStringExtra("mid"));
    }

    @Test
    public void pushWithoutTitleShowsTheAppName() {
        Notification posted = push("alert", "Hello");
        // The fallback title is the app_name string resource, looked up by name the same way.
        assertEquals(app.getString(app.getResources().getIdentifier("app_name", "string", app.getPackageName())),
                posted.extras.getString(Notification.EXTRA_TITLE));
    }

    @Test
    public void bigContentTitleGivesTheBigTextStyle() {
        Notification posted = push("alert", "Short", "big-content-title", "Long title", "big-text", "All of it");
        assertEquals(Notification.BigTextStyle.class.getName(), posted.extras.getString(Notification.EXTRA_TEMPLATE));
        assertEquals("Long title", posted.extras.getString(Notification.EXTRA_TITLE_BIG));
        assertEquals("All of it", posted.extras.getString(Notification.EXTRA_BIG_TEXT));
    }

    @Test
    public void summaryTextGivesTheBigTextStyleWithTheAlert() {
        Notification posted = push("alert", "Short", "summary-text", "Summary");
        assertEquals(Notification.BigTextStyle.class.getName(), posted.extras.getString(Notification.EXTRA_TEMPLATE));
        // With summary-text alone, the big text falls back to the alert.
        assertEquals("Short", posted.extras.getString(Notification.EXTRA_BIG_TEXT));
        assertEquals("Summary", posted.extras.getString(Notification.EXTRA_SUMMARY_TEXT));
    }
}
