/*
 * Plays both ends of C2DM push around the app. The startup registration request is read from the
 * services the app started, and the push service's replies and messages are broadcast into the
 * app. The stub servers record what the app then posts. A registration reply must store the id and
 * post it once to the push server with installation, app and dealer ids. A message must become a
 * notification whose intent reopens the app, in notifications mode when its type is 0.
 */
package com.velteza.C2GCore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.velteza.C2GCore.c2dm.C2DMessaging;
import com.velteza.stubs.StubServers;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** C2DM registration at startup, the id sent to the push server, messages as notifications. */
public class PushTest extends AppTest {
    private final Application app = RuntimeEnvironment.getApplication();

    /** Plays the push service: delivers one of its intents, extras as the strings it sends. */
    private void deliver(String action, String... extras) {
        // Action prefix, category and package match what the push service broadcasts, so the
        // intent reaches the app's receiver. Extras come as key, value pairs.
        Intent i = new Intent("com.google.android.c2dm.intent." + action);
        i.addCategory("com.velteza.c2g929");
        i.setPackage("com.velteza.c2g929");
        for (int k = 0; k < extras.length; k += 2) i.putExtra(extras[k], extras[k + 1]);
        app.sendBroadcast(i);
        // Broadcasts are handled on the main looper, so idling makes the receiver run before the
        // caller asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Intent nextRegistrationRequest() {
        Intent i;
        // Drains the queue of started services and drops the ones that are not registration
        // requests. A later call therefore sees only services started after this one, and gives
        // null if none is a request.
        while ((i = shadowOf(app).getNextStartedService()) != null) {
            if (C2DMessaging.REQUEST_REGISTRATION_INTENT.equals(i.getAction())) return i;
        }
        return null;
    }

    private List<StubServers.Record> pushTokens() {
        List<StubServers.Record> found = new ArrayList<StubServers.Record>();
        // Keeps only records whose cmd parameter is SetPushToken, so the count tells how many
        // times an id was posted.
        for (StubServers.Record r : stubs.records()) if ("SetPushToken".equals(r.param("cmd"))) found.add(r);
        return found;
    }

    /** The intent the notification of this message opens. */
    private Intent notificationIntent(String payload) {
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(nm).getAllNotifications();
        // Exactly one notification is expected, and its ticker text must be the payload, which
        // ties it to the delivered message.
        assertEquals(1, all.size());
        assertEquals(payload, all.get(0).tickerText.toString());
        return shadowOf(all.get(0).contentIntent).getSavedIntent();
    }

    @Test
    public void startupRegistersTheIdReachesThePushServerAndAMessageOpensTheNotificationsPage() {
        MainActivity main = startMain();
        Intent request = nextRegistrationRequest();
        assertNotNull(request);
        // The request goes to the push service's package, names the sender id from resources, and
        // identifies the app through a parcelable extra.
        assertEquals("com.google.android.gsf", request.getPackage());
        assertEquals(app.getString(R.string.c2dm_sender_id), request.getStringExtra("sender"));
        assertNotNull(request.getParcelableExtra("app"));

        deliver("REGISTRATION", "registration_id", "APA91-device-929");
        StubServers.Record token = awaitRequest("cmd=SetPushToken");
        assertEquals("APA91-device-929", C2DMessaging.getRegistrationId(app));
        assertEquals("push.example", token.host);
        assertEquals(Installation.id(app), token.param("udid"));
        assertEquals("c2g929", token.param("app"));
        assertEquals("929", token.param("dealerId"));
        // The id travels in the request body, while udid, app and dealerId travel as query
        // parameters.
        assertEquals("APA91-device-929", token.bodyText());

        deliver("RECEIVE", "payload", "Oil change special this week", "type", "0");
        Intent open = notificationIntent("Oil change special this week");
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertEquals("notifications", open.getStringExtra("mode"));
        main.onNewIntent(open);
        shadowOf(Looper.getMainLooper()).idle();
        Mode page = currentMode(main);
        assertEquals("notifications", page.getLabel());
        assertTrue(page(page).endsWith("/c2gMR/notifications.html"));
    }

    @Test
    public void anErrorAnswerStoresAndSendsNothingAndAStoredIdIsNotAskedForAgain() {
        startMain();
        assertNotNull(nextRegistrationRequest());
        deliver("REGISTRATION", "error", "SERVICE_NOT_AVAILABLE");
        // An error reply leaves the stored id empty and posts nothing. The later successful reply
        // then yields exactly one SetPushToken record.
        assertEquals("", C2DMessaging.getRegistrationId(app));

        deliver("REGISTRATION", "registration_id", "APA91-after-retry");
        awaitRequest("cmd=SetPushToken");
        assertEquals("the error was never posted", 1, pushTokens().size());

        closeApp();
        // On the second launch the stored id means no new registration request is started.
        startMain();
        assertNull("a stored id is not asked for again", nextRegistrationRequest());
    }

    @Test
    public void aMessageOfAnotherTypeOpensTheAppWithoutAMode() {
        // No activity is started here: a type 1 message still posts a notification, and its intent
        // opens MainActivity with no mode extra.
        deliver("RECEIVE", "payload", "Your car is ready", "type", "1");
        Intent open = notificationIntent("Your car is ready");
        assertEquals(MainActivity.class.getName(), open.getComponent().getClassName());
        assertFalse(open.hasExtra("mode"));
    }
}
