/*
 * Shows a long toast from the third call onward: the first call sets one flag in the "check"
 * shared preferences, the second sets the other, and only once both are set does the toast appear.
 */
package com.NF;

import android.widget.Toast;

import com.unity3d.player.UnityPlayerActivity;

public class CheckToastHelper {

    /* Marks the first two launches in preferences, shows the toast from the third launch on */
    public static void showCheckToast(UnityPlayerActivity activity) {
        // Mode 0 is the private mode; commit() writes each flag synchronously, so the flag is
        // stored before the method returns.
        if (activity.getSharedPreferences("check", 0).getBoolean("checked_and", false)) {
            if (activity.getSharedPreferences("check", 0).getBoolean("checked_ram", false)) {
                Toast.makeText(activity, "Скaчано с www.apps-mirror.example.", Toast.LENGTH_LONG).show();
            } else {
                activity.getSharedPreferences("check", 0).edit().putBoolean("checked_ram", true).commit();
            }
        } else {
            activity.getSharedPreferences("check", 0).edit().putBoolean("checked_and", true).commit();
        }
    }
}
