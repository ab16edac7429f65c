/*
 * Persists the current user id and the activity-window string in a private SharedPreferences file
 * through a single shared instance. Getters return defaults when nothing is stored, and each
 * setter commits synchronously.
 */
package com.zenvetix.rd.notifications;

import android.content.Context;
import android.content.SharedPreferences;

public class Storage {

    private static final String KEY_USER_ID = "uid";
    private static final String KEY_USER_ACTIVITY_WINDOWS = "user_activity";

    private static Storage storage;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    public static Storage getInstance(Context context) {
        if (storage == null) {
            storage = new Storage();
            storage.preferences = context.getSharedPreferences(Constants.DATABASE_FILE_NAME, Context.MODE_PRIVATE);
            storage.editor = storage.preferences.edit();
        }

        return storage;
    }

    public Long getUserId() {
        // Returns 0 when no user has been stored.
        return preferences.getLong(KEY_USER_ID, 0);
    }

    public void setUserId(Long userId) {

        editor.putLong(KEY_USER_ID, userId);
        editor.commit();
    }

    public String getActivityWindows() {
        // Returns null until activity windows have been saved.
        return preferences.getString(KEY_USER_ACTIVITY_WINDOWS, null);
    }

    public void setActivityWindows(String activityWindows) {
        editor.putString(KEY_USER_ACTIVITY_WINDOWS, activityWindows);
        editor.commit();
    }
}
