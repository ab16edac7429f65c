/*
 * Exercises NotificationHandler's scheduling API under Robolectric. Scheduling puts alarms in the
 * shadow AlarmManager, firing an alarm posts to the shadow NotificationManager, and
 * getScheduledNotifications returns the kept entries as a JSON array that is read back as ids. The
 * tests cover id assignment, repeating intervals, activity windows, binding a user, cancelling,
 * clearing, pruning of past entries, reading the intent that opened the game, and toasts.
 * Game.start resets the storage singletons, so each test starts with no kept entries.
 */
package com.zenvetix.rd.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.MessagingUnityPlayerActivity;
import com.mivetro.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowToast;

import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
public class NotificationHandlerTest {

    private Activity game;
    private AlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        game = Game.start();
        alarms = game.getSystemService(AlarmManager.class);
        notifications = game.getSystemService(NotificationManager.class);
    }

    /** The game's call, with the arguments that these tests vary. */
    static int schedule(int id, long userId, long delay, boolean useWindow, boolean repeat, long interval, String buttons) {
        return NotificationHandler.scheduleNotification(id, userId, delay, useWindow, "Title", "Body", null, "small_icon",
                null, "event", "data", false, null, null, null, null, null, null, 0, true, null, null, 0, repeat, interval,
                0, false, null, null, null, buttons);
    }

    /**
     * Collects the SCHEDULE_NOTIFICATION_ID of each object in the kept list, in the order the
     * handler returns them.
     */
    private List<Integer> scheduledIds() throws Exception {
        JSONArray list = new JSONArray(NotificationHandler.getScheduledNotifications());
        List<Integer> ids = new ArrayList<>();
        for (int i = 0; i < list.length(); i++) {
            ids.add(list.getJSONObject(i).getInt(Constants.SCHEDULE_NOTIFICATION_ID));
        }
        return ids;
    }

    /**
     * The PendingIntent request code of each pending alarm is compared with notification ids, so
     * the tests rely on the two being equal.
     */
    private List<Integer> alarmIds() {
        List<Integer> ids = new ArrayList<>();
        for (ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            ids.add(shadowOf(alarm.operation).getRequestCode());
        }
        return ids;
    }

    @Test
    public void oneTimeNotificationGetsAnIdIsKeptAndIsPostedWhenTheAlarmFires() throws Exception {
        // Passing id 0 asks the handler to generate an id.
        int id = schedule(0, 0, 60_000, false, false, 0, null);

        assertNotEquals(0, id);
        // The fire time is now plus the 60,000 ms delay; the 1000 ms tolerance absorbs the time
        // that passes between scheduling and this check.
        assertEquals(System.currentTimeMillis() + 60_000, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime, 1000);
        assertEquals(List.of(id), scheduledIds());

        Game.fireNextAlarm(alarms);
        Notification shown = shadowOf(notifications).getNotification(id);
        assertEquals("Title", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Body", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.small_icon, shown.getSmallIcon().getResId());
        assertEquals("event", shown.extras.getString(Constants.EVENT_TYPE_KEY));
        assertEquals("data", shown.extras.getString(Constants.EVENT_DATA_KEY));
    }

    @Test
    public void repeatingNotificationNeedsAnInterval() throws Exception {
        // A repeating notification keeps id 7 and its alarm repeats every 3,600,000 ms, one hour,
        // but it is not added to the kept list.
        assertEquals(7, schedule(7, 0, 1000, false, true, 3_600_000, null));
        assertEquals(3_600_000, shadowOf(alarms).peekNextScheduledAlarm().interval);
        assertEquals(List.of(), scheduledIds());

        // An interval of 0 is refused: only alarm 7 remains, and the refusal is logged under the
        // plug-in's tag.
        schedule(8, 0, 1000, false, true, 0, null);
        assertEquals(List.of(7), alarmIds());
        assertTrue(Game.logs("[ZENVETIX_NOTIFICATIONS]").contains(
                "Notification not scheduled. You must specify the interval for repeating notification ( > 0)"));
    }

    @Test
    public void activityWindowMovesTheFireTime() {
        long now = System.currentTimeMillis();
        // One window that opens an hour from now, past midnight or not.
        int start = (int) ((now / 1000 + 3600) % 86400);
        // The window runs 60 seconds from start, capped at 86399 so that it stays within one day.
        NotificationHandler.saveActivityWindows("[" + start + "," + Math.min(start + 60, 86399) + "]");

        // With no delay and the window flag set, the fire time moves one hour ahead to the
        // window's start; 2000 ms covers clock drift in the test.
        assertEquals(now + 3_600_000, NotificationHandler.getNearestUserActivityTime(0), 2000);
        schedule(3, 0, 0, true, false, 0, null);
        assertEquals(now + 3_600_000, shadowOf(alarms).peekNextScheduledAlarm().triggerAtTime, 2000);
    }

    @Test
    public void bindingAUserDropsWhatOtherUsersHave() throws Exception {
        NotificationHandler.saveUserId(5);
        // With user 5 bound, a notification for user 7 is refused and 0 is returned.
        assertEquals(0, schedule(1, 7, 60_000, false, false, 0, null));
        // Id 2 for user 5 fires and is shown, id 3 for user 5 stays pending, and id 4 has user 0.
        schedule(2, 5, 1000, false, false, 0, null);
        Game.fireNextAlarm(alarms);
        schedule(3, 5, 60_000, false, false, 0, null);
        schedule(4, 0, 60_000, false, false, 0, null);

        // Binding user 6 drops user 5's kept entry, its alarm and its shown notification, while
        // the user-0 entry 4 survives.
        NotificationHandler.saveUserId(6);

        assertEquals(List.of(4), scheduledIds());
        assertEquals(List.of(4), alarmIds());
        assertNull(shadowOf(notifications).getNotification(2));
    }

    @Test
    public void cancelRemovesScheduledOnes() throws Exception {
        schedule(1, 0, 60_000, false, false, 0, null);
        schedule(2, 0, 60_000, false, false, 0, null);
        schedule(3, 0, 60_000, false, false, 0, null);

        NotificationHandler.cancel(2);
        // cancel removes only id 2's alarm and kept entry; cancelAll then empties both.
        assertEquals(List.of(1, 3), alarmIds());
        assertFalse(scheduledIds().contains(2));

        NotificationHandler.cancelAll();
        assertEquals(List.of(), alarmIds());
        assertEquals(List.of(), scheduledIds());
    }

    @Test
    public void clearRemovesShownOnes() throws Exception {
        // Delays of 1, 2 and 3 seconds fix the firing order, so three fires post all three
        // notifications.
        schedule(1, 0, 1000, false, false, 0, null);
        schedule(2, 0, 2000, false, false, 0, null);
        schedule(3, 0, 3000, false, false, 0, null);
        Game.fireNextAlarm(alarms);
        Game.fireNextAlarm(alarms);
        Game.fireNextAlarm(alarms);

        // clear removes only notification 2 from the shown ones, leaving two of the three.
        NotificationHandler.clear(2);
        assertNull(shadowOf(notifications).getNotification(2));
        assertEquals(2, shadowOf(notifications).size());

        NotificationHandler.clearAll();
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void listingPrunesPastOnes() throws Exception {
        schedule(1, 0, 60_000, false, false, 0, null);
        // Adds an entry directly to storage with a fire time one second in the past; listing
        // leaves it out and also deletes it, and storage keys are the ids as strings.
        ScheduleStorage.getInstance(game).add(2, 0L, System.currentTimeMillis() - 1000, "old", null, false);

        assertEquals(List.of(1), scheduledIds());
        assertFalse(ScheduleStorage.getInstance(game).getAll().containsKey("2"));
    }

    @Test
    public void theGameReadsHowANotificationOpenedIt() throws Exception {
        schedule(9, 0, 1000, false, false, 0, null);
        // A second shown notification makes sure that the tapped one, 9, is the one reported.
        schedule(10, 0, 2000, false, false, 0, null);
        Game.fireNextAlarm(alarms);
        Game.fireNextAlarm(alarms);

        shadowOf(notifications).getNotification(9).contentIntent.send();
        Intent opened = shadowOf(game.getApplication()).getNextStartedActivity();
        Robolectric.buildActivity(MessagingUnityPlayerActivity.class, opened).setup();

        // There is no action id when the notification body, not a button, opened the game.
        assertNull(NotificationHandler.getIntentActionId());
        assertEquals(9, NotificationHandler.getIntentNotificationId());
        // getIntent returns a JSON object with the notification id, event type, event data and
        // user id.
        JSONObject intent = new JSONObject(NotificationHandler.getIntent());
        assertEquals(9, intent.getInt(Constants.INTENT_NOTIFICATION_ID));
        assertEquals("event", intent.getString(Constants.INTENT_EVENT_TYPE));
        assertEquals("data", intent.getString(Constants.INTENT_EVENT_DATA));
        assertEquals(0, intent.getLong(Constants.INTENT_USER_ID));
    }

    @Test
    public void showToast() {
        NotificationHandler.showToast("Welcome back");
        // The toast is posted through the main looper, so it must be idled before the toast text
        // is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Welcome back", ShadowToast.getTextOfLatestToast());
    }
}
