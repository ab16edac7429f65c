/*
 * Checks what tapping an action button on a fired local notification does. Each test schedules a
 * two-button notification through NotificationHandlerTest.schedule, fires its alarm, sends the
 * chosen button's PendingIntent and idles the main looper. A button with ordinary data removes the
 * notification and starts MessagingUnityPlayerActivity with the button and event extras; a button
 * whose data is "$dismiss" only removes it.
 */
package com.zenvetix.rd.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.MessagingUnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
public class ButtonReceiverTest {

    /**
     * Game.start creates both fields anew before each test, so no notification or started activity
     * carries over between tests.
     */
    private Activity game;
    private NotificationManager notifications;

    @Before
    public void setUp() throws Exception {
        game = Game.start();
        notifications = game.getSystemService(NotificationManager.class);
    }

    /** Schedules a notification with these buttons, lets it fire and taps button i. */
    private void tap(String buttons, int i) throws Exception {
        // The fixed arguments are id 5, user 0, a 1000 ms delay, no activity window and no repeat;
        // the buttons argument is the JSON array of title/data pairs.
        NotificationHandlerTest.schedule(5, 0, 1000, false, false, 0, buttons);
        Game.fireNextAlarm(game.getSystemService(AlarmManager.class));
        Notification shown = shadowOf(notifications).getNotification(5);
        // Both entries of the JSON array must become actions, so the index passed in is 0 or 1.
        assertEquals(2, shown.actions.length);

        shown.actions[i].actionIntent.send();
        // Sending only queues the broadcast; without idling the main looper the receiver would not
        // run before the assertions.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void tapOnAButtonOpensTheGameWithItsData() throws Exception {
        tap("[{\"title\":\"Play\",\"data\":\"play\"},{\"title\":\"Shop\",\"data\":\"shop\"}]", 1);

        assertNull(shadowOf(notifications).getNotification(5));
        Intent opened = shadowOf(game.getApplication()).getNextStartedActivity();
        assertEquals(MessagingUnityPlayerActivity.class.getName(), opened.getComponent().getClassName());
        // The handler's intent getters are read only after the activity has been created from the
        // opened intent.
        Robolectric.buildActivity(MessagingUnityPlayerActivity.class, opened).setup();
        // Tapping index 1 yields "button1", so the action id is "button" followed by the button's
        // index.
        assertEquals("button1", NotificationHandler.getIntentActionId());
        assertEquals(5, NotificationHandler.getIntentNotificationId());
        assertEquals("shop", opened.getStringExtra(Constants.BUTTON_DATA_KEY));
        assertEquals("event", opened.getStringExtra(Constants.EVENT_TYPE_KEY));
        assertEquals("data", opened.getStringExtra(Constants.EVENT_DATA_KEY));
        // The -1 default would show if the extra were absent; the 0 comes from the user id given
        // to schedule.
        assertEquals(0L, opened.getLongExtra(Constants.USER_ID_KEY, -1));
    }

    @Test
    public void dismissButtonOnlyClosesTheNotification() throws Exception {
        tap("[{\"title\":\"Play\",\"data\":\"play\"},{\"title\":\"Later\",\"data\":\"$dismiss\"}]", 1);

        assertNull(shadowOf(notifications).getNotification(5));
        // A null here means that no activity was started at all.
        assertNull(shadowOf(game.getApplication()).getNextStartedActivity());
    }
}
