/*
 * Walks the game's path through the plug-ins in order: the launch toast, local and push
 * notifications, the banner, then interstitials served by a local AdServer. Steps that post work
 * to the main thread are followed by idle(), so the effect exists before it is printed. unity()
 * prints only the Unity messages that arrived since its last call. The activity from Game.start()
 * is needed by every step after the toast loop.
 */
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.os.Bundle;
import android.os.Looper;
import android.widget.PopupWindow;

import com.NF.CheckToastHelper;
import com.google.firebase.MessagingUnityPlayerActivity;
import com.google.firebase.messaging.RemoteMessage;
import com.mivetro.R;
import com.mivetro.gurutraffunity.Banner;
import com.mivetro.gurutraffunity.Interstitial;
import com.mivetro.interstitial.InterstitialActivity;
import com.zenvetix.rd.notifications.NotificationHandler;
import com.zenvetix.rd.notifications.NotificationPushReceiver;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import standin.AdServer;
import testsupport.Game;

/**
 * The start: plays the game's part against the plug-ins on Android (Robolectric), calling them as
 * the game's scripts do and printing what comes back. Not a test: it checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class GameExample {

    /**
     * Set by Game.start() after the toast loop; the notification, banner and ad steps reach system
     * services and resources through it.
     */
    private Activity game;
    /**
     * Index of the first Unity message not yet printed; this relies on Game.unityMessages() only
     * growing, since entries before it are never printed again.
     */
    private int unitySeen = 0;

    private static void say(String line) {
        System.out.println("[example] " + line);
    }

    /** Prints the Unity messages that arrived since the last call. */
    private void unity() {
        List<String> messages = Game.unityMessages();
        // Prints from unitySeen up to the current size and leaves unitySeen there; e.g. with 2
        // printed and 5 present it prints entries 2, 3 and 4.
        for (; unitySeen < messages.size(); unitySeen++) {
            say("  Unity hears " + messages.get(unitySeen));
        }
    }

    private static void idle() {
        // Runs the tasks queued on the main looper, so toasts, popups and activity starts posted
        // by the plug-ins happen before the next read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Fills the long parameter list of scheduleNotification: only id, user, delay, window flag,
     * title, custom-layout flag, repeat, interval and buttons vary, and a custom layout also
     * passes "big_icon" where null goes otherwise.
     */
    private static int schedule(int id, long userId, long delay, boolean useWindow, String title, boolean customLayout,
            boolean repeat, long interval, String buttons) {
        return NotificationHandler.scheduleNotification(id, userId, delay, useWindow, title, "Come back and play", null,
                "small_icon", customLayout ? "big_icon" : null, "reward", "coins=50", customLayout, "background", null, null,
                null, null, null, 0, true, null, null, 0, repeat, interval, 0, false, null, null, null, buttons);
    }

    private void fireNextAlarm() throws Exception {
        AlarmManager alarms = game.getSystemService(AlarmManager.class);
        // The request code of the next alarm's PendingIntent is printed as the notification id; an
        // alarm must be scheduled, since its operation is read directly.
        say("  Android fires the alarm of notification " + shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getRequestCode());
        Game.fireNextAlarm(alarms);
    }

    private Notification shown(int id) {
        // Returns the notification posted under this id, or null when there is none, which
        // describe() prints as "none".
        return shadowOf(game.getSystemService(NotificationManager.class)).getNotification(id);
    }

    private String describe(Notification notification) {
        // E.g. the daily reward prints as "Daily reward" / "Come back and play".
        return notification == null ? "none" : "\"" + notification.extras.getString(Notification.EXTRA_TITLE) + "\" / \""
                + notification.extras.getString(Notification.EXTRA_TEXT) + "\"";
    }

    @Test
    public void play() throws Exception {
        say("Launch toast over three launches:");
        // Each launch builds a fresh game activity; CheckToastHelperTest expects the count to read
        // 0, 0 and then 1 over the three launches.
        for (int launch = 1; launch <= 3; launch++) {
            CheckToastHelper.showCheckToast(Robolectric.buildActivity(MessagingUnityPlayerActivity.class).setup().get());
            idle();
            say("  launch " + launch + ": toasts shown so far " + ShadowToast.shownToastCount());
        }
        game = Game.start();

        say("Notifications:");
        NotificationHandler.init("Notifications");
        // Both notifications scheduled next use 1001, the id saved here; the one for 2002 below
        // differs from it.
        NotificationHandler.saveUserId(1001);
        NotificationHandler.saveActivityWindows("[0,3600,64800,86399]");
        // Asked for a 60 000 ms delay, the same delay the daily reward uses next.
        say("  nearest active time for a delay of 1 min: " + NotificationHandler.getNearestUserActivityTime(60_000));
        int daily = schedule(0, 1001, 60_000, false, "Daily reward", false, false, 0, null);
        // Only this one sets the window flag, at 120 000 ms, twice the daily delay.
        int energy = schedule(2, 1001, 120_000, true, "Energy is full", false, false, 0, null);
        say("  scheduled ids " + daily + " and " + energy + "; list: " + NotificationHandler.getScheduledNotifications());
        // A repeating notification with a zero interval; the alarm count printed with it shows
        // whether an alarm was set.
        say("  repeating with interval 0 gives " + schedule(3, 0, 1000, false, "Weekly", false, true, 0, null)
                + ", alarms now " + shadowOf(game.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
        say("  for another user: " + schedule(4, 2002, 1000, false, "Not yours", false, false, 0, null));
        // energy holds the id returned by the second schedule call, so this cancels that one.
        NotificationHandler.cancel(energy);
        say("  after cancel(" + energy + "): " + NotificationHandler.getScheduledNotifications());
        // Fires the next alarm still scheduled, then checks whether the daily reward was posted.
        fireNextAlarm();
        say("  shown: " + describe(shown(daily)));
        NotificationHandler.clear(daily);
        say("  after clear: " + describe(shown(daily)));

        // A true customLayout passes the custom flag and "big_icon"; the check compares both
        // remote views' layout ids with the two custom layouts.
        schedule(30, 0, 1000, false, "Custom look", true, false, 0, null);
        fireNextAlarm();
        Notification custom = shown(30);
        say("  custom layout: small view " + (custom.contentView.getLayoutId() == R.layout.custom_small_notification)
                + ", large view " + (custom.bigContentView.getLayoutId() == R.layout.custom_large_notification));

        // The buttons go as a JSON array of title and data pairs; there are two entries, so
        // actions[0] and actions[1] exist below.
        schedule(40, 0, 1000, false, "Your chest is ready", false, false, 0,
                "[{\"title\":\"Open\",\"data\":\"open_chest\"},{\"title\":\"Later\",\"data\":\"$dismiss\"}]");
        fireNextAlarm();
        Notification withButtons = shown(40);
        say("  buttons: " + withButtons.actions[0].title + ", " + withButtons.actions[1].title + "; the player taps Open");
        // Sending the first action's PendingIntent acts as the tap; idle() lets what it triggers
        // run before the started intent is awaited.
        withButtons.actions[0].actionIntent.send();
        idle();
        // The intent the tap started becomes a game activity that is shown; after that the
        // handler's getters report the action and notification that opened it.
        Game.show(Robolectric.buildActivity(MessagingUnityPlayerActivity.class, Game.awaitStartedActivity(game)).setup().get());
        say("  game opened by action " + NotificationHandler.getIntentActionId() + " of notification "
                + NotificationHandler.getIntentNotificationId() + ": " + NotificationHandler.getIntent());
        say("  notification 40 after the tap: " + describe(shown(40)));

        // setupService creates the push service, and each RemoteMessage is built straight from a
        // Bundle of string data.
        NotificationPushReceiver service = Robolectric.setupService(NotificationPushReceiver.class);
        Bundle now = new Bundle();
        // shown(50) below looks this push up by the same id.
        now.putString("id", "50");
        now.putString("title", "Sale");
        now.putString("body", "Half price today");
        service.onMessageReceived(new RemoteMessage(now));
        idle();
        say("  push now: " + describe(shown(50)));
        unity();
        Bundle later = new Bundle();
        later.putString("id", "51");
        // 600 000 ms is 600 s, i.e. 10 minutes; the push is then looked up both as shown and in
        // the scheduled list.
        later.putString("delay", "600000");
        service.onMessageReceived(new RemoteMessage(later));
        say("  push in 10 min: shown " + describe(shown(51)) + "; list " + NotificationHandler.getScheduledNotifications());
        unity();

        // Switching to user 3003 and listing again shows how notifications saved for 1001 are
        // treated.
        NotificationHandler.saveUserId(3003);
        say("  after the player changed: " + NotificationHandler.getScheduledNotifications());
        NotificationHandler.cancelAll();
        NotificationHandler.clearAll();
        // size() counts the notifications still posted.
        say("  after cancelAll and clearAll: " + NotificationHandler.getScheduledNotifications() + ", shown "
                + shadowOf(game.getSystemService(NotificationManager.class)).size());
        NotificationHandler.showToast("See you soon");
        idle();
        say("  toast: " + ShadowToast.getTextOfLatestToast());

        say("Banner:");
        new Banner().showBanner();
        idle();
        PopupWindow banner = shadowOf(game.getApplication()).getLatestPopupWindow();
        // BannerTest expects 320 by 50 scaled by density, e.g. 480x75 px at density 1.5.
        say("  showing " + banner.isShowing() + ", " + banner.getWidth() + "x" + banner.getHeight() + " px");

        say("Interstitials, against the ad-server stand-in:");
        // The server gets the URL from R.string.ad_server_url, which Configuration.getServerURL()
        // also reads, and the two placements that have ads; "daily_bonus" below has none.
        AdServer server = new AdServer(game.getString(R.string.ad_server_url), "level_end", "shop");
        try {
            // Interstitial reads UnityPlayer.currentActivity, so the game must already be started;
            // "Ads" names the object, so messages print as Ads.method(argument).
            Interstitial interstitial = new Interstitial("hidden-hotel", "1001", "Ads");
            interstitial.cacheInterstitial("");
            // InterstitialTest expects the empty id to be logged as refused, with no show
            // requested.
            say("  cache of an empty placement id: " + Game.logs("MiveTro").get(0));
            interstitial.cacheInterstitial("level_end");
            interstitial.cacheInterstitial("daily_bonus");
            // Loads run on other threads, so this waits until level_end is ready and at least
            // three Unity messages have arrived.
            Game.await("the ads", () -> interstitial.isReadyInterstital("level_end") && Game.unityMessages().size() > 2);
            unity();
            say("  ready: level_end " + interstitial.isReadyInterstital("level_end") + ", shop " + interstitial.isReadyInterstital("shop"));

            interstitial.showInterstitial("level_end");
            // Game.awaitStartedActivity returns the intent the SDK started; building the activity
            // from it runs its creation, which ActivityFactory passes on to the listener waiting
            // for it.
            ActivityController<InterstitialActivity> ad = Robolectric.buildActivity(InterstitialActivity.class, Game.awaitStartedActivity(game)).setup();
            unity();
            say("  the player taps the ad");
            // InterstitialTest shows this tap sending a clickAd request and opening an ACTION_VIEW
            // intent for the landing page.
            ad.get().findViewById(R.id.fullScreenImageButton).performClick();
            say("  Android opens " + Game.awaitStartedActivity(game).getDataString());
            unity();
            ad.get().findViewById(R.id.closeButton).performClick();
            unity();

            say("  shop shown before it is cached, closed with Back");
            // shop was never cached, so this show has to load it first.
            interstitial.showInterstitial("shop");
            say("  show requested: " + interstitial.isRequestShow());
            ad = Robolectric.buildActivity(InterstitialActivity.class, Game.awaitStartedActivity(game)).setup();
            ad.get().onBackPressed();
            unity();
            // Two watchedAd requests are expected, one per ad shown; they go out on background
            // threads, hence the wait.
            Game.await("the watched-ad events", () -> server.requests("watchedAd").size() == 2);
            say("  the server heard " + server.requests("getInterstitial").size() + " ad requests, "
                    + server.requests("clickAd").size() + " click, " + server.requests("watchedAd").size() + " watched ads");
        } finally {
            // Runs even when a step above throws, so the server never outlives the example.
            server.stop();
        }
    }
}
