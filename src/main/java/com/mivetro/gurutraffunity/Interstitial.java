package com.mivetro.gurutraffunity;

import android.app.Activity;

import com.mivetro.InterstitialManager;
import com.mivetro.utilities.ActivityFactory;
import com.mivetro.utilities.Configuration;
import com.mivetro.utilities.InvokeListenerMethods;
import com.unity3d.player.UnityPlayer;

/**
 * Interstitials for the game: made once at start, with the game's ids and the name of the game
 * object that hears the interstitial events.
 */
public class Interstitial {

    private InterstitialManager manager;

    public Interstitial(String appId, String appUserId, String listenerName) {
        Activity activity = UnityPlayer.currentActivity;
        Configuration.getInstance().init(activity, appId, appUserId);
        ActivityFactory.getInstance().init(activity);
        manager = new InterstitialManager(new InvokeListenerMethods(listenerName));
    }

    public void cacheInterstitial(String placementId) {
        manager.cacheInterstitial(placementId);
    }

    public void showInterstitial(String placementId) {
        manager.showInterstitial(placementId);
    }

    public boolean isReadyInterstital(String placementId) {
        return manager.isReadyInterstital(placementId);
    }

    public boolean isRequestShow() {
        return manager.isRequestShow();
    }
}
