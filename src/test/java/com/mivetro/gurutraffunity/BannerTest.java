/*
 * Starts the game, shows a banner and runs the main looper so the popup is posted. It then checks
 * the latest popup window: it must be showing, hold an AdView drawn from R.drawable.test_ad, and
 * measure 320 by 50 scaled by screen density.
 */
package com.mivetro.gurutraffunity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.widget.PopupWindow;

import com.mivetro.AdView;
import com.mivetro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Game;

@RunWith(RobolectricTestRunner.class)
public class BannerTest {

    @Test
    public void bannerShowsTheTestAdInItsSize() throws Exception {
        Activity game = Game.start();

        new Banner().showBanner();
        shadowOf(Looper.getMainLooper()).idle();

        PopupWindow popup = shadowOf(game.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        AdView ad = (AdView) popup.getContentView();
        assertEquals(R.drawable.test_ad, shadowOf(ad.getExampleDrawable()).getCreatedFromResId());
        float density = game.getResources().getDisplayMetrics().density;
        // The cast truncates: at density 2.625, 320 gives 840 and 50 gives 131.25, cut to 131.
        assertEquals((int) (density * 320), popup.getWidth());
        assertEquals((int) (density * 50), popup.getHeight());
    }
}
