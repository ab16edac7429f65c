/*
 * Drives NotificationPushReceiver as Firebase would, handing onMessageReceived a RemoteMessage
 * built from key/value strings. It then checks the shown notification, any alarm, the kept
 * schedule and the message sent to Unity. A push with no fire time is shown at once; one with a
 * delay or an activity window goes through the alarm path, like a local notification; a push for a
 * user other than the bound one is dropped. getFireTime is also tested directly under a fixed time
 * zone.
 */
package com.zenvetix.rd.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Looper;

import com.google.firebase.messaging.RemoteMessage;
import com.mivetro.R;

import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
public class NotificationPushReceiverTest {

    private Activity game;
    private NotificationPushReceiver service;
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        game = Game.start();
        // The name given to init reappears as the prefix of the message that Unity receives.
        NotificationHandler.init("Notifications");
        // setupService creates the service and runs its onCreate, as the system would before
        // delivering messages.
        service = Robolectric.setupService(NotificationPushReceiver.class);
        alarms = game.getSystemService(AlarmManager.class);
        notifications = game.getSystemService(NotificationManager.class);
    }

    /** Firebase hands the service a message with this data. */
    private void push(String... keysAndValues) {
        Bundle data = new Bundle();
        // Arguments are paired as key then value, so an odd count would read past the end of the
        // array.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            data.putString(keysAndValues[i], keysAndValues[i + 1]);
        }
        service.onMessageReceived(new RemoteMessage(data));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void pushWithoutTimeIsShownAtOnceAndTheGameHearsIt() throws Exception {
        push("id", "11", "title", "Sale", "body", "Half price", "eventType", "sale", "eventData", "x");

        Notification shown = shadowOf(notifications).getNotification(11);
        assertEquals("Sale", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Half price", shown.extras.getString(Notification.EXTRA_TEXT));
        assertTrue(shown.extras.getBoolean(Constants.REMOTE_KEY));
        // A push shown at once leaves no alarm behind.
        assertEquals(List.of(), shadowOf(alarms).getScheduledAlarms());

        // Unity messages are captured from the "Unity" log tag in the form
        // Name.RemoteMessageReceived(json), and the JSON is cut out from after the first '(' up to
        // the final ')'.
        String message = Game.unityMessages().get(0);
        assertTrue(message, message.startsWith("Notifications.RemoteMessageReceived("));
        JSONObject json = new JSONObject(message.substring(message.indexOf('(') + 1, message.length() - 1));
        assertEquals(11, json.getInt("notificationId"));
        // A fire time of 0 marks a push that was shown on receipt.
        assertEquals(0, json.getLong("fireTime"));
        assertEquals("sale", json.getString("eventType"));
        assertTrue(json.getBoolean("isRemote"));
    }

    @Test
    public void delayedPushIsScheduledAndShownWithDefaultTitleAndBody() throws Exception {
        // Only an id and a delay are given, so title and body are filled in when the alarm fires.
        push("id", "12", "delay", "60000");

        assertEquals(System.currentTimeMillis() + 60_000, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime, 1000);
        JSONObject kept = new JSONArray(NotificationHandler.getScheduledNotifications()).getJSONObject(0);
        assertEquals(12, kept.getInt("notificationId"));
        assertTrue(kept.getBoolean("isRemote"));
        assertNull(shadowOf(notifications).getNotification(12));
        // Unity has already heard the push once, on receipt, even though nothing is shown yet.
        assertEquals(1, Game.unityMessages().size());

        Game.fireNextAlarm(alarms);
        Notification shown = shadowOf(notifications).getNotification(12);
        // A push without a title falls back to the app_name string.
        assertEquals(game.getString(R.string.app_name), shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Default body", shown.extras.getString(Notification.EXTRA_TEXT));
    }

    @Test
    public void pushForAnotherUserIsDropped() {
        NotificationHandler.saveUserId(5);
        // uid 6 differs from the bound user 5, so nothing is shown and nothing reaches Unity.
        push("id", "13", "uid", "6");
        assertNull(shadowOf(notifications).getNotification(13));
        assertEquals(List.of(), Game.unityMessages());

        push("id", "14", "uid", "5");
        // A matching uid is carried into the notification's extras as a long.
        assertEquals(5L, shadowOf(notifications).getNotification(14).extras.getLong(Constants.USER_ID_KEY));
    }

    @Test
    public void pushInActivityWindowWaitsForIt() {
        long now = System.currentTimeMillis();
        // Sets a window that opens an hour from now, in the same way as the handler test.
        int start = (int) ((now / 1000 + 3600) % 86400);
        NotificationHandler.saveActivityWindows("[" + start + "," + Math.min(start + 60, 86399) + "]");

        push("id", "15", "activityWindow", "true");
        assertEquals(now + 3_600_000, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime, 2000);
    }

    @Test
    public void fireTimeComesFromDelayThenFutureTimeElseNow() {
        TimeZone zone = TimeZone.getDefault();
        // A fixed zone of GMT+03:00 makes local and UTC times differ by three hours; the finally
        // block restores the default so other tests are unaffected.
        TimeZone.setDefault(TimeZone.getTimeZone("GMT+03:00"));
        try {
            long now = System.currentTimeMillis();
            long utcNine = 4102477200000L; // 2100-01-01T09:00:00Z
            // A non-zero delay takes precedence over the time: now plus 5000 ms.
            assertEquals(now + 5000, service.getFireTime(Map.of("delay", "5000", "time", "2100-01-01T09:00:00")), 1000);
            // A delay of "0" is ignored and the time is read as UTC.
            assertEquals(utcNine, service.getFireTime(Map.of("delay", "0", "time", "2100-01-01T09:00:00")));
            // With isLocal, 09:00 in GMT+3 is 06:00 UTC, three hours before utcNine.
            assertEquals(utcNine - 3 * 3_600_000, service.getFireTime(Map.of("time", "2100-01-01T09:00:00", "isLocal", "true")));
            // A past time, an unparseable time and an empty map all give 0, meaning the push is
            // shown at once.
            assertEquals(0, service.getFireTime(Map.of("time", "2000-01-01T09:00:00")));
            assertEquals(0, service.getFireTime(Map.of("time", "tomorrow")));
            assertEquals(0, service.getFireTime(Map.of()));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
