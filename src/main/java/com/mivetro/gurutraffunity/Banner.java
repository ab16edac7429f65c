/*
 * Shows an AdView as a popup anchored to the bottom of the current Unity activity. showBanner
 * captures that activity. Then, on the UI thread, it builds the view, loads its image and wraps it
 * in a PopupWindow of the view's target pixel size, copying the activity's system UI flags. show
 * posts a runnable that opens the popup once the activity's decor view is no longer GONE.
 */
package com.mivetro.gurutraffunity;

import android.app.Activity;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.PopupWindow;

import com.mivetro.AdView;
import com.unity3d.player.UnityPlayer;

public class Banner {

    /**
     * Set by showBanner before anything else runs; show reads it on every retry.
     */
    private Activity activity;
    private AdView adView;
    private PopupWindow popupWindow;

    private void show() {

        // show is reached from the runOnUiThread block, so this Handler binds to the UI thread and
        // its runnables run there.
        final Handler handler = new Handler();

        handler.post(new Runnable() {
            @Override
            public void run() {

                // Retry until the activity window becomes visible
                if (activity.getWindow().getDecorView().getWindowVisibility() == View.GONE) {
                    // Each retry posts a fresh runnable instead of looping, so the UI thread keeps
                    // handling messages between checks. There is no retry limit.
                    show();
                    return;
                }

                final View rootView = activity.getWindow().getDecorView().getRootView();

                // The popup is placed against the activity's root view; gravity BOTTOM with zero
                // offsets places it centred along the bottom edge.
                popupWindow.showAtLocation(rootView, Gravity.BOTTOM, 0, 0);
                popupWindow.update();

            }
        });

    }

    public void showBanner() {

        activity = UnityPlayer.currentActivity;

        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {

                adView = new AdView(UnityPlayer.currentActivity);
                adView.requestAd();

                popupWindow = new PopupWindow(adView, adView.getTargetWidth(), adView.getTargetHeight());

                // The content view gets the same system UI visibility flags as the activity, so
                // the popup applies the activity's bar-hiding flags as well.
                int uiOptions = activity.getWindow().getDecorView().getSystemUiVisibility();
                popupWindow.getContentView().setSystemUiVisibility(uiOptions);

                show();

            }
        });

    }

}
