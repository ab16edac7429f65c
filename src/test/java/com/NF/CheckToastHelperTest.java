/*
 * Launches the game activity three times and calls CheckToastHelper.showCheckToast on each,
 * running the main looper so a posted toast appears. The shown-toast count must be 0 after the
 * first two launches and 1 after the third.
 */
package com.NF;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.google.firebase.MessagingUnityPlayerActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class CheckToastHelperTest {

    @Test
    public void toastShowsFromTheThirdLaunchOn() {
        for (int launch = 1; launch <= 3; launch++) {
            MessagingUnityPlayerActivity game = Robolectric.buildActivity(MessagingUnityPlayerActivity.class).setup().get();
            CheckToastHelper.showCheckToast(game);
            shadowOf(Looper.getMainLooper()).idle();
            // The count adds up over launches, so 1 on the third means exactly one toast in all.
            assertEquals(launch < 3 ? 0 : 1, ShadowToast.shownToastCount());
        }
        assertNotNull(ShadowToast.getTextOfLatestToast());
    }
}
