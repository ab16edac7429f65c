/*
 * Sends NotificationReceiver the broadcast that a fired alarm would send, with extras set by hand,
 * and inspects the posted notification. The tests cover custom small and large layouts with
 * colours and a big icon, keeping the layout's own colour when a named colour is missing, a large
 * icon downloaded from imageUrl, and fallback text, a default icon and log lines when named
 * resources are missing.
 */
package com.zenvetix.rd.notifications;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.mivetro.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AdServer;
import testsupport.Game;

/**
 * What the notification receiver builds from the extras of a fired alarm.
 */
@RunWith(RobolectricTestRunner.class)
public class NotificationReceiverTest {

    private Activity game;

    @Before
    public void setUp() throws Exception {
        game = Game.start();
    }

    /** Android delivers the broadcast that an alarm or a push message sends. */
    private Notification deliver(Intent extras) {
        // An explicit intent aimed at the receiver; idling the main looper lets onReceive run and
        // post the notification.
        game.sendBroadcast(new Intent(game, NotificationReceiver.class).putExtras(extras));
        shadowOf(Looper.getMainLooper()).idle();
        // The notification is looked up by the "id" extra, or 1 if absent; every test here sets an
        // id.
        return shadowOf(game.getSystemService(NotificationManager.class)).getNotification(extras.getIntExtra("id", 1));
    }

    @Test
    public void customLayoutsShowBackgroundColoursAndBigIcon() {
        // Background and big icon are passed as resource names, which the receiver looks up by
        // name.
        Notification shown = deliver(new Intent().putExtra("id", 3).putExtra("title", "Title").putExtra("body", "Body")
                .putExtra("use_custom_layout", true).putExtra("background", "background").putExtra("big_icon", "big_icon"));

        assertNotNull(shown.getLargeIcon());
        // With a custom layout, the collapsed view uses the small layout and the expanded view the
        // large one.
        assertEquals(R.layout.custom_small_notification, shown.contentView.getLayoutId());
        // apply inflates the RemoteViews into real views, so the text and colours set through them
        // can be read back.
        View small = shown.contentView.apply(game, new FrameLayout(game));
        TextView title = small.findViewById(R.id.content_title);
        assertEquals("Title", title.getText().toString());
        // No colour extras are given, so title and body take the title_color and body_color
        // resources.
        assertEquals(game.getColor(R.color.title_color), title.getCurrentTextColor());
        TextView body = small.findViewById(R.id.content_text);
        assertEquals(game.getColor(R.color.body_color), body.getCurrentTextColor());

        assertEquals(R.layout.custom_large_notification, shown.bigContentView.getLayoutId());
        View large = shown.bigContentView.apply(game, new FrameLayout(game));
        assertNotNull(((android.widget.ImageView) large.findViewById(R.id.big_icon)).getDrawable());
    }

    @Test
    public void missingColourLeavesTheLayoutsOwn() {
        // title_color names a colour that does not exist.
        Notification shown = deliver(new Intent().putExtra("id", 6).putExtra("use_custom_layout", true)
                .putExtra("title_color", "no_such_color").putExtra("big_icon", "big_icon"));

        for (android.widget.RemoteViews layout : List.of(shown.contentView, shown.bigContentView)) {
            View view = layout.apply(game, new FrameLayout(game));
            // A non-zero title colour shows that the layout's own colour is kept, while the body
            // still gets body_color.
            assertNotEquals(0, ((TextView) view.findViewById(R.id.content_title)).getCurrentTextColor());
            assertEquals(game.getColor(R.color.body_color), ((TextView) view.findViewById(R.id.content_text)).getCurrentTextColor());
        }
    }

    @Test
    public void largeIconIsDownloadedFromImageUrl() throws Exception {
        String serverURL = game.getString(R.string.ad_server_url);
        // The server answers at the app's configured ad_server_url, and the finally block stops it
        // even if the assertion fails.
        AdServer server = new AdServer(serverURL);
        try {
            // The image address is the server address with "/api" replaced by "/ad/icon.png".
            String imageUrl = serverURL.replace("/api", "/ad/icon.png");
            assertNotNull(deliver(new Intent().putExtra("id", 4).putExtra("imageUrl", imageUrl)).getLargeIcon());
        } finally {
            server.stop();
        }
    }

    @Test
    public void missingTextFallsBackAndMissingResourcesAreLogged() {
        // All three resource names are missing, so each lookup fails and is logged.
        Notification shown = deliver(new Intent().putExtra("id", 5).putExtra("small_icon", "no_such_icon")
                .putExtra("big_icon", "no_such_picture").putExtra("soundKey", "no_such_sound"));

        assertEquals("Default title", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Default body", shown.extras.getString(Notification.EXTRA_TEXT));
        // A small icon that cannot be found is replaced by R.drawable.small_icon.
        assertEquals(R.drawable.small_icon, shown.getSmallIcon().getResId());
        // Missing large icon and sound leave those fields unset rather than failing the
        // notification.
        assertNull(shown.getLargeIcon());
        assertNull(shown.sound);
        List<String> logs = Game.logs("[ZENVETIX_NOTIFICATIONS]");
        assertTrue(logs.contains("Small icon (no_such_icon) can't be found in drawable folders. Using default icon instead"));
        assertTrue(logs.contains("Large icon (no_such_picture) can't be found in drawable folders."));
        assertTrue(logs.contains("Sound resource (no_such_sound) can't be found in raw folder"));
    }
}
