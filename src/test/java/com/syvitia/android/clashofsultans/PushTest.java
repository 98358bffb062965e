/*
 * Runs the game's push handlers under Robolectric and checks what they leave behind: posted
 * notifications, the intents those notifications open, the activities started and one HTTP
 * request. The GCM intent service and the Firebase messaging service each receive intents built by
 * message, and the notification manager's shadow is then read back. The receiver test sends plain
 * HTTP through a local socket by pointing the proxy system properties at it, so the first request
 * can be read line by line. The properties are cleared in finally so that later tests in the same
 * JVM use no proxy.
 */
package com.syvitia.android.clashofsultans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    /**
     * JUnit makes a new instance for each test and Robolectric a new application for each test, so
     * this field is read fresh every time.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    /**
     * Builds a push payload with the three extras these tests send: the text, an id of the form
     * "m:<number>", and an "extension" of "opened", which the FCM test later expects back as
     * "messageState".
     */
    private static Intent message(String text, String messageId) {
        return new Intent().putExtra("message", text).putExtra("messageId", messageId).putExtra("extension", "opened");
    }

    @Test
    public void gcmMessageIsNotifiedUnderItsId() {
        // handleIntent runs the service's work on the test thread, so the notification already
        // exists when this returns.
        Robolectric.buildIntentService(GCMIntentService.class, message("Your troops are ready", "m:42")).create().handleIntent();

        // The id "m:42" is expected to give notification id 42. getNotification returns null for
        // an id nothing was posted under, so a mismatch fails on the next line.
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getNotification(42);
        assertEquals(app.getString(R.string.application_name), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Your troops are ready", notification.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void fcmMessagesEachOpenTheGameWithTheirOwnId() {
        // Two different ids are sent, so a notification that reused one id or one pending intent
        // for both messages would show up as a text that does not match its id.
        for (String messageId : new String[] {"m:7", "m:8"}) {
            Robolectric.buildService(MyFirebaseMessagingService.class, message("A caravan arrived " + messageId, messageId)).create().startCommand(0, 1);
        }

        List<Notification> notifications = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications();
        // The loop below checks nothing on an empty list, so this keeps the test from passing
        // vacuously.
        assertFalse(notifications.isEmpty());
        for (Notification notification : notifications) {
            // getSavedIntent gives the intent wrapped in the notification's PendingIntent, which
            // is what tapping the notification would open.
            Intent open = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(AppActivity.class.getName(), open.getComponent().getClassName());
            // Ties each notification's text to the messageId carried by its own open intent; for
            // "m:7" the text must be "A caravan arrived m:7".
            assertEquals("A caravan arrived " + open.getStringExtra("messageId"), notification.extras.getString(Notification.EXTRA_TEXT));
            assertEquals("opened", open.getStringExtra("messageState"));
        }
    }

    @Test
    public void openedPushBringsGameToFrontAndReportsOnlyOnLineTwo() throws Exception {
        // Port 0 makes the system pick a free port, and the proxy properties below then point at
        // that port.
        try (ServerSocket push = new ServerSocket(0)) {
            System.setProperty("http.proxyHost", "127.0.0.1");
            System.setProperty("http.proxyPort", String.valueOf(push.getLocalPort()));
            // accept then throws SocketTimeoutException after 10 seconds instead of hanging the
            // test when nothing connects.
            push.setSoTimeout(10000);
            new MyReceiver().onReceive(app, new Intent().putExtra("m_qid", "9").putExtra("m_line", "1"));
            new MyReceiver().onReceive(app, new Intent().putExtra("m_qid", "77").putExtra("m_line", "2"));

            // Only one connection is accepted, and its request line must be the qid 77 report from
            // line "2". A qid 9 request from line "1" would fail the assertion below.
            try (Socket request = push.accept()) {
                String line = new BufferedReader(new InputStreamReader(request.getInputStream(), "UTF-8")).readLine();
                // The empty 200 reply completes the exchange for the client before the socket
                // closes.
                request.getOutputStream().write("HTTP/1.1 200 OK\r\nContent-Length: 0\r\n\r\n".getBytes("UTF-8"));
                // The trailing space marks the end of the URL, so extra query parameters after
                // q_status=4 would also fail.
                assertTrue(line, line.startsWith("GET http://push.example/api/set_msg_opened.php?qid=77&q_status=4 "));
            }
        } finally {
            System.clearProperty("http.proxyHost");
            System.clearProperty("http.proxyPort");
        }

        // Both broadcasts, line one and line two, are expected to start an activity.
        for (int i = 0; i < 2; i++) {
            Intent started = shadowOf(app).getNextStartedActivity();
            assertEquals(app.getPackageName() + ".col", started.getComponent().getClassName());
            // NEW_TASK is required when an activity is started from the application context rather
            // than from an activity.
            assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
            assertEquals(AppActivity.class.getName(), app.getPackageManager().resolveActivity(started, 0).activityInfo.targetActivity);
        }
    }
}
