/*
 * Keeps scheduled notification events as JSON strings in a private SharedPreferences file, one
 * entry per notification id. add stores a record under the id's string form, so a repeated id
 * overwrites the earlier record; delete removes it. getAllJson returns the records still in the
 * future and deletes the expired ones while reading. A single shared instance holds one editor,
 * and every write is committed synchronously.
 */
package com.zenvetix.rd.notifications;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleStorage {

    private static ScheduleStorage storage;
    private SharedPreferences preferences;
    private SharedPreferences.Editor editor;

    /**
     * The context is used only on the first call; later calls return the same instance with its
     * preferences file.
     */
    public static ScheduleStorage getInstance(Context context) {
        if (storage == null) {
            storage = new ScheduleStorage();
            storage.preferences = context.getSharedPreferences(Constants.SCHEDULE_DATABASE_FILE_NAME, Context.MODE_PRIVATE);
            storage.editor = storage.preferences.edit();
        }

        return storage;
    }

    public void add(int id, Long uid, Long fireTime, String eventType, String eventData, boolean isRemote) {

        // The check is strictly greater-than, so an add still proceeds while the stored count
        // equals the limit.
        if (isMaxQuantityReached()) {
            Logger.LogInfo("ERROR! The maximum value of events in the database has been reached");
            return;
        }

        try {
            JSONObject jsonObject = new JSONObject();

            jsonObject.put(Constants.SCHEDULE_NOTIFICATION_ID, id);
            jsonObject.put(Constants.SCHEDULE_USER_ID, uid);
            jsonObject.put(Constants.SCHEDULE_FIRE_TIME, fireTime);
            jsonObject.put(Constants.SCHEDULE_EVENT_TYPE, eventType);
            jsonObject.put(Constants.SCHEDULE_EVENT_DATA, eventData);
            jsonObject.put(Constants.SCHEDULE_IS_REMOTE, isRemote);

            // The key is the id's decimal string, e.g. 42 becomes "42", matching the key delete
            // removes.
            putString(String.valueOf(id), jsonObject.toString());

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void delete(int id) {
        removeString(String.valueOf(id));
    }

    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    /**
     * Parses each stored value as JSON and keeps those whose fire time is not yet past; past ones
     * are removed from storage as they are found, and unparsable entries are skipped.
     */
    public JSONArray getAllJson() {
        Map<String, ?> items = preferences.getAll();
        JSONObject jsonObject;
        JSONArray jsonArray = new JSONArray();

        Iterator<String> it = items.keySet().iterator();

        while (it.hasNext()) {

            String key = it.next();
            try {
                jsonObject = new JSONObject(items.get(key).toString());

                Long fireTime = (Long) jsonObject.get(Constants.SCHEDULE_FIRE_TIME);

                if (fireTime < System.currentTimeMillis()) {
                    removeString(key);
                    continue;
                }

                jsonArray.put(jsonObject);

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return jsonArray;
    }

    private boolean isMaxQuantityReached() {
        return  preferences.getAll().size() > Constants.MAX_QUANTITY_OF_EVENTS;
    }

    private void putString(String key, String data) {
        editor.putString(key, data);
        // commit writes synchronously, so the change is on disk when the method returns.
        editor.commit();
    }

    private void removeString(String key) {
        editor.remove(key);
        editor.commit();
    }
}
