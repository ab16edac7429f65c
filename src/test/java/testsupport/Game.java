package testsupport;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.content.Intent;
import android.os.Looper;

import com.google.firebase.MessagingUnityPlayerActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.util.concurrent.InlineExecutorService;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * The game's side in tests: a fresh plug-in state and the game's activity on screen, the Unity
 * messages that the plug-ins sent, and a wait for work done on other threads.
 */
public final class Game {

    /** The plug-ins' singletons outlive a test's application, so each test starts them anew. */
    private static final String[][] SINGLETONS = {
        {"com.zenvetix.rd.notifications.Storage", "storage"},
        {"com.zenvetix.rd.notifications.ScheduleStorage", "storage"},
        {"com.mivetro.utilities.resources.ReserveManager", "instance"},
    };

    public static MessagingUnityPlayerActivity start() throws Exception {
        for (String[] singleton : SINGLETONS) {
            java.lang.reflect.Field field = Class.forName(singleton[0]).getDeclaredField(singleton[1]);
            field.setAccessible(true);
            field.set(null, null);
        }
        ShadowPausedAsyncTask.overrideExecutor(new InlineExecutorService());
        return show(Robolectric.buildActivity(MessagingUnityPlayerActivity.class).setup().get());
    }

    /** Android's window manager shows the window of a started activity; Robolectric leaves that out. */
    public static <T extends Activity> T show(T activity) {
        activity.getWindow().getDecorView().getViewRootImpl().dispatchAppVisibility(true);
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    public static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    public static List<String> unityMessages() {
        return logs("Unity");
    }

    /** Android's part: the next alarm goes off and its broadcast is delivered. */
    public static void fireNextAlarm(AlarmManager alarms) throws Exception {
        shadowOf(alarms).getNextScheduledAlarm().operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the next activity that the app starts, and gives its intent. */
    public static Intent awaitStartedActivity(Activity game) throws InterruptedException {
        Intent[] started = new Intent[1];
        await("an activity to start", () -> (started[0] = shadowOf(game.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }

    /** Runs the main looper until the condition holds; fails after ten seconds. */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        for (int tries = 0; !condition.getAsBoolean(); tries++) {
            if (tries == 500) {
                throw new AssertionError("timed out waiting for " + what);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
