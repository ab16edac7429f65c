/*
 * Full-screen activity that shows a central image loaded from a file path in its launch intent,
 * plus a close button. The close button's image comes from a local file that ResourceManager
 * resolves from the configured close-button URL. Taps on the image, taps on the close button and
 * the back key are reported to an optional listener. If the activity is destroyed without a close
 * tap or back press, the listener gets forceDestroyedActivity instead. onCreate applies the window
 * settings before setContentView, then wires both buttons, and onWindowFocusChanged reapplies the
 * immersive flags whenever focus returns. Each step catches its own exceptions and reports them
 * through Profiling.sendEvent rather than failing the activity.
 */
package com.mivetro.interstitial;

import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;

import com.mivetro.R;
import com.mivetro.constants.Constants;
import com.mivetro.profiling.Profiling;
import com.mivetro.utilities.BaseActivity;
import com.mivetro.utilities.Configuration;
import com.mivetro.utilities.FullScreenImageButton;
import com.mivetro.utilities.Log;
import com.mivetro.utilities.resources.ResourceManager;

import java.io.File;

/**
 * <p>
 * На этой активити показывается интерстишл.
 */
public class InterstitialActivity extends BaseActivity {

    /**
     * Hides the status and navigation bars and lays content out beneath them. In sticky immersive
     * mode a swipe shows the bars only briefly. The sticky immersive flag needs API 19, hence the
     * KITKAT checks.
     */
    private static final int FULL_SCREEN_UI_FLAGS = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;

    /**
     * Null until setListener is called; every callback site checks for null, so events with no
     * listener are dropped.
     */
    private InterstitialActivityListener listener;
    /**
     * Set only by clickClose; onDestroy uses it to tell a user close apart from any other destroy.
     */
    private boolean userClosed;

    /**
     * Нажатие на кнопу "Закрытие".
     */
    private void clickClose() {
        // Set before notifying the listener, so it is already true if the listener's reaction
        // destroys the activity.
        userClosed = true;

        if (listener != null) {
            listener.tapClose();
        }
    }

    /**
     * Нажатие на картинку в центре.
     */
    private void clickTarget() {
        if (listener != null) {
            listener.tapTarget();
        }
    }

    /**
     * На полный экран.
     */
    protected void fullScreen() {
        try {
            // requestWindowFeature must run before setContentView, which is why onCreate calls
            // fullScreen first. A later call throws, and the catch below reports it.
            requestWindowFeature(Window.FEATURE_NO_TITLE);
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                getWindow().getDecorView().setSystemUiVisibility(FULL_SCREEN_UI_FLAGS);
            }
        } catch (Exception e) {
            Profiling.sendEvent("Error", "InterstitialActivity", "fullScreen", e.getMessage());
            Log.log("[InterstitialActivity][fullScreen] Error make activity full screen.");
        }
    }

    /**
     * Переопределящем нажатие на кнопку Back - закрытие.
     */
    @Override
    public void onBackPressed() {
        // super is not called, so the default finishing on back is replaced by the close callback.
        clickClose();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        try {

            fullScreen();

            // The layout must contain views with the ids fullScreenImageButton and closeButton,
            // which the two setters look up.
            setContentView(R.layout.interstitial_layout);

            // Each setter catches its own errors, so a missing image still leaves the close button
            // wired.
            setImageView();
            setCloseButton();

        } catch (Exception e) {
            Profiling.sendEvent("Error", "InterstitialActivity", "onCreate", e.getMessage());
            e.printStackTrace();
        }

    }

    @Override
    protected void onDestroy() {

        try {

            // A close tap or back press sets userClosed, so this fires only for destroys that
            // neither started.
            if (!userClosed && listener != null) {
                listener.forceDestroyedActivity();
            }

            //Чистим память
            ImageButton button = findViewById(R.id.fullScreenImageButton);
            if (button != null) {
                ((BitmapDrawable) button.getDrawable()).getBitmap().recycle();
                button.setImageBitmap(null);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // Runs after cleanup even when cleanup fails, because the catch swallows the exception.
        super.onDestroy();
    }

    /**
     * Возвращение полноэкранного режима при изменении фокуса.
     *
     * @param hasFocus: Имеется ли фокус у окна активити.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);

        // Only regaining focus reapplies the flags, for example after the notification shade
        // closes, because the system can show the bars while focus is elsewhere.
        if (hasFocus) {
            try {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    getWindow().getDecorView().setSystemUiVisibility(FULL_SCREEN_UI_FLAGS);
                }
            } catch (Exception e) {
                Profiling.sendEvent("Error", "InterstitialActivity", "onWindowFocusChanged", e.getMessage());
                e.printStackTrace();
            }
        }
    }

    /**
     * Задаем крестик закрытия.
     */
    protected void setCloseButton() {

        try {

            final ImageButton button = findViewById(R.id.closeButton);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickClose();
                }
            });

            // The configured URL is mapped to a local file path, and the image is read from that
            // file.
            String closeButtonURL = Configuration.getInstance().getCloseButtonURL();
            button.setImageURI(Uri.fromFile(new File(ResourceManager.getInstance().pathToFileFromURL(closeButtonURL))));

        } catch (Exception e) {
            Profiling.sendEvent("Error", "InterstitialActivity", "setCloseButton", e.getMessage());
            Log.log("[InterstitialActivity] Error set image for Close Button");
        }

    }

    /**
     * Задаем картинку в центр интерстишла.
     */
    protected void setImageView() {

        try {

            final FullScreenImageButton button = findViewById(R.id.fullScreenImageButton);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickTarget();
                }
            });

            // If the extra is missing, the path is null and new File throws. The catch leaves the
            // button without an image, but its click listener was already set.
            String path = getIntent().getStringExtra(Constants.FileName);
            button.setImageURI(Uri.fromFile(new File(path)));

        } catch (Exception e) {
            Profiling.sendEvent("Error", "InterstitialActivity", "setImageView", e.getMessage());
            Log.log("[InterstitialActivity] Error set image for Close Button");
        }

    }

    /**
     * Слушатель.
     */
    public void setListener(InterstitialActivityListener listener) {
        // The listener is held on the instance, not passed in the intent; events raised before
        // this call are dropped.
        this.listener = listener;
    }

}
