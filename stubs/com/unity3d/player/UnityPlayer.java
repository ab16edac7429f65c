// Stand-in for Unity's com.unity3d.player.UnityPlayer (the engine is not rebuilt here): it holds the
// current activity and logs, under the tag "Unity", each message it would hand to the game's scripts.
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {

    public static Activity currentActivity;

    public static void UnitySendMessage(String gameObject, String method, String message) {
        Log.i("Unity", gameObject + "." + method + "(" + message + ")");
    }
}
