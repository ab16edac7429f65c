// Stand-in for Firebase's Unity activity, which Maven Central does not serve: the game's activity
// that the notification code opens by this name.
package com.google.firebase;

import com.unity3d.player.UnityPlayerActivity;

public class MessagingUnityPlayerActivity extends UnityPlayerActivity {
}
