/*
 * Turns a Firebase data message into a notification, either posted at once or scheduled for later.
 * onMessageReceived reads every field from the message's data map through the small getters below,
 * each supplying its own default, and packs them into an Intent aimed at NotificationReceiver. It
 * drops the message when it targets a user other than the one in Storage. A fire time in the
 * future, possibly moved by the user's activity windows, sets an alarm and records the event in
 * ScheduleStorage; any other time runs NotificationReceiver directly. Unity is told about every
 * accepted message when a receiver name is registered.
 */
package com.zenvetix.rd.notifications;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.unity3d.player.UnityPlayer;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Map;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

// Receive remote notification and schedule local
public class NotificationPushReceiver extends FirebaseMessagingService {

    /**
     * A missing or non-numeric id gives 0, which onMessageReceived treats as "no id" and replaces
     * with one derived from the clock.
     */
    public int getSystemId(Map<String, String> data) {
        try {
            return Integer.parseInt(data.get(Constants.ID_KEY));
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * 0 means the message is not tied to a user, so the user check in onMessageReceived is
     * skipped; a missing or unparsable value also gives 0.
     */
    public long getUserId(Map<String, String> data) {
        try {
            return Long.parseLong(data.get(Constants.USER_ID_KEY));
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Defaults to true only when the key is absent; any value other than "true" (case ignored),
     * such as "yes", parses to false.
     */
    public Boolean getAutoCancel(Map<String, String> data) {
        try {
            String str = data.get(Constants.AUTOCANCEL_KEY);
            if (str != null)
                return Boolean.parseBoolean(str);
            else
                return true;
        }
        catch (Exception ex) {
            return true;
        }
    }

    /**
     * Without a title in the data, falls back to the app's "app_name" string resource; if that
     * lookup throws, the result is null and NotificationReceiver later substitutes its default
     * title.
     */
    public String getTitle(Map<String, String> data) {
        String str = data.get(Constants.TITLE_KEY);
        if (str == null) {
            try {
                Resources res = getResources();
                int r = res.getIdentifier("app_name", "string", getPackageName());
                str = res.getText(r).toString();
            }
            catch (Exception ex) {
                str = null;
            }
        }
        return str;
    }

    public String getTitleColor(Map<String, String> data) {
        return data.get(Constants.TITLE_COLOR_KEY);
    }

    public String getBody(Map<String, String> data) {
        return data.get(Constants.BODY_KEY);
    }

    public String getBodyColor(Map<String, String> data) {
        return data.get(Constants.BODY_COLOR_KEY);
    }

    public String getSmallIcon(Map<String, String> data) {
        return data.get(Constants.SMALL_ICON_KEY);
    }

    public String getLargeIcon(Map<String, String> data) {
        return data.get(Constants.BIG_ICON_KEY);
    }

    public String getBackground(Map<String, String> data) {
        return data.get(Constants.BACKGROUND_KEY);
    }

    public String getChannel(Map<String, String> data) {
        return data.get(Constants.CHANNEL_ID_KEY);
    }

    /**
     * Missing or empty gives false; otherwise only "true" (case ignored) enables the custom
     * layout.
     */
    public boolean getUseCustomLayout(Map<String, String> data) {
        String str = data.get(Constants.USE_CUSTOM_LAYOUT_KEY);
        return (str != null && !str.isEmpty()) ? Boolean.parseBoolean(str) : false;
    }

    public String getSound(Map<String, String> data) {
        return data.get(Constants.SOUND_KEY);
    }

    /**
     * The default {0} means no vibration; a "true" flag gives {0, 100, 0, 100}, two 100 ms pulses
     * with no gap before each.
     */
    public long[] getVibrationPatterns(Map<String, String> data) {
        long[] patterns = new long[]{0};
        String str =  data.get(Constants.VIBRO_KEY);

        if (str != null && !str.isEmpty() && Boolean.parseBoolean(str))
            patterns = new long[]{0, 100, 0, 100};

        return patterns;
    }

    // Whether the "time" value is given in local time instead of UTC
    public Boolean isLocalTime(Map<String, String> data) {
        try {
            // Boolean.parseBoolean returns false for null, so a missing key means the time is
            // treated as UTC.
            Boolean val = Boolean.parseBoolean(data.get(Constants.LOCAL_TIME_KEY));
            Logger.LogInfo("isLocal = " + val);
            return val;
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * Returns an absolute epoch-millisecond fire time, or 0 when nothing usable is given or the
     * parsed time is not in the future. A positive "delay" wins over the fire-time string: delay
     * "5000" gives now + 5000.
     */
    public long getFireTime(Map<String, String> data) {

        try {
            // A missing delay makes parseLong throw, which the empty catch swallows so the
            // fire-time string is tried next; a zero or negative delay also falls through.
            Long delayMillis = Long.parseLong(data.get("delay"));
            Logger.LogInfo("delayMillis = " + delayMillis);

            if (delayMillis > 0) {
                return System.currentTimeMillis() + delayMillis;
            } 
        }
        catch (Exception ex) {
        }

        try {
            String fireTimeString = data.get(Constants.FIRE_TIME_KEY);
            Logger.LogInfo("fireTimeString = " + fireTimeString);
            if (fireTimeString != null) {
                DateFormat df = new SimpleDateFormat(Constants.FIRE_TIME_PATTERN);
                // Without the local-time flag the string is parsed as UTC; with it, the device's
                // default time zone applies.
                if (!isLocalTime(data)) {
                    df.setTimeZone(TimeZone.getTimeZone("UTC"));
                }

                Long fireTime = df.parse(fireTimeString).getTime();
                Logger.LogInfo("fireTime = " + fireTime);
                // A time at or before now is dropped, and 0 is returned so the caller shows the
                // notification immediately.
                if (fireTime > System.currentTimeMillis())
                    return fireTime;
            }
        }
        catch (Exception ex) {
            Logger.LogError("Parse fireTime error = " + ex.toString());
        }

        return 0;
    }

    /**
     * A missing or non-"true" value gives false, so activity windows are applied only on request.
     */
    public Boolean isActivityWindow(Map<String, String> data) {
        try {
            Boolean val = Boolean.parseBoolean(data.get(Constants.ACTIVITY_WINDOW_KEY));
            Logger.LogInfo("isActivityWindow = " + val);
            return val;
        }
        catch (Exception ex) {
            return false;
        }
    }

    // On notification received
    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Logger.LogInfo("RECEIVED MESSAGE FROM FIREBASE");
        Logger.LogInfo("Unity Receiver Name = "+ NotificationHandler.UnityReceiverName);

        // ================= //
        // Retreive data //
        // ================= //
        Map<String, String> data = remoteMessage.getData();

        int systemId = 0;
        String eventType = null,
               eventData = null;
        long dateTimeMillis = 0,
             userId = 0;

        // With no data map nothing is shown, scheduled or reported to Unity.
        if (data != null) {

            // Print data
            for (String dataKey : data.keySet()) {
                Logger.LogInfo("onMessageReceived " + dataKey + " : " + (data.get(dataKey) != null ? data.get(dataKey) : "NULL"));
            }

            // A generated id is (now % Integer.MAX_VALUE) + 1, so it is never 0 and always fits an
            // int: now = 2147483650 gives 3 + 1 = 4.
            systemId = getSystemId(data);
            if (systemId == 0)
                systemId = (int)((System.currentTimeMillis() % Integer.MAX_VALUE) + 1);

            dateTimeMillis = getFireTime(data);
            userId = getUserId(data);
            // Proceed if user id does not set
            if (userId != 0) {
                // Otherwise check user id
                Long currentUserId = Storage.getInstance(getApplicationContext()).getUserId();
                // The stored id defaults to 0, so a message aimed at any non-zero user is dropped
                // while no user is stored.
                if (userId != currentUserId) {
                    Logger.LogError("User id mismatch. Cancel notification. Current user id = " + currentUserId + ". Notification user id = " + userId);
                    return;
                }
            }

            eventType = data.get(Constants.EVENT_TYPE_KEY);
            eventData = data.get(Constants.EVENT_DATA_KEY);

            // The intent carries every field NotificationReceiver reads, and the same intent is
            // used whether it fires from the alarm or is run directly below.
            Intent myIntent = new Intent(this, NotificationReceiver.class);
            myIntent.putExtra(Constants.ID_KEY, systemId);
            myIntent.putExtra(Constants.USER_ID_KEY, userId);
            myIntent.putExtra(Constants.TITLE_KEY, getTitle(data));
            myIntent.putExtra(Constants.TITLE_COLOR_KEY, getTitleColor(data));
            myIntent.putExtra(Constants.BODY_KEY, getBody(data));
            myIntent.putExtra(Constants.BODY_COLOR_KEY, getBodyColor(data));
            myIntent.putExtra(Constants.SMALL_ICON_KEY, getSmallIcon(data));
            myIntent.putExtra(Constants.BIG_ICON_KEY, getLargeIcon(data));
            myIntent.putExtra(Constants.BACKGROUND_KEY, getBackground(data));
            myIntent.putExtra(Constants.CHANNEL_ID_KEY, getChannel(data));
            myIntent.putExtra(Constants.USE_CUSTOM_LAYOUT_KEY, getUseCustomLayout(data));
            myIntent.putExtra(Constants.AUTOCANCEL_KEY, getAutoCancel(data));
            myIntent.putExtra(Constants.SOUND_KEY, getSound(data));
            myIntent.putExtra(Constants.VIBRO_KEY, getVibrationPatterns(data));
            // The displayed timestamp is when the message arrived, not when the notification
            // fires.
            myIntent.putExtra(Constants.WHEN_KEY, System.currentTimeMillis());
            myIntent.putExtra(Constants.ALERT_ONCE_KEY, true);
            myIntent.putExtra(Constants.BUTTONS_KEY, data.get(Constants.BUTTONS_KEY));
            myIntent.putExtra(Constants.CLASS_KEY, Constants.UNITY_CLASS);
            myIntent.putExtra(Constants.IMAGE_URL_KEY, data.get(Constants.IMAGE_URL_KEY));
            myIntent.putExtra(Constants.EVENT_TYPE_KEY, eventType);
            myIntent.putExtra(Constants.EVENT_DATA_KEY, eventData);
            myIntent.putExtra(Constants.REMOTE_KEY, true);

            Logger.LogInfo("ID = " + systemId);
            Logger.LogInfo("USER ID = " + userId);
            Logger.LogInfo("EVENT TYPE = " + eventType);
            Logger.LogInfo("EVENT DATA = " + eventData);
            Logger.LogInfo("FIRE TIME = " + dateTimeMillis);

            // With no fire time the search starts from now, and UserActivityUtils' result replaces
            // the fire time, so it may land in the future and be scheduled.
            if (isActivityWindow(data)) {
                if (dateTimeMillis <= 0) {
                    dateTimeMillis = System.currentTimeMillis();
                }

                String activityWindows = Storage.getInstance(getApplicationContext()).getActivityWindows();
                Logger.LogInfo("find Activity Window = " + activityWindows);

                Logger.LogInfo("old FireTime = " + dateTimeMillis);
                dateTimeMillis = UserActivityUtils.getNearestUserActivityTime(activityWindows, dateTimeMillis);
                Logger.LogInfo("new FireTime = " + dateTimeMillis);

            }

            // Only a strictly future time is scheduled; 0 or a past time shows the notification at
            // once.
            if (dateTimeMillis > System.currentTimeMillis()) {
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // The request code is the notification id with FLAG_UPDATE_CURRENT, so a second
                // message with the same id updates the intent of the already pending alarm rather
                // than adding another.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, systemId, myIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                alarmManager.set(AlarmManager.RTC_WAKEUP, dateTimeMillis, pendingIntent);

                // Save event
                ScheduleStorage storage = ScheduleStorage.getInstance(this);
                // Records the scheduled event under its id so it can be listed later; immediate
                // notifications are not recorded.
                storage.add(systemId, userId, dateTimeMillis, eventType, eventData, true);
            }
            else {
                // Run now
                (new NotificationReceiver()).onReceive(this, myIntent);
            }

            // Unity is notified in both branches; for an immediate notification the reported fire
            // time may be 0 or in the past.
            if (NotificationHandler.UnityReceiverName != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put(Constants.SCHEDULE_NOTIFICATION_ID, systemId);
                    jsonObject.put(Constants.SCHEDULE_USER_ID, userId);
                    jsonObject.put(Constants.SCHEDULE_FIRE_TIME, dateTimeMillis);
                    jsonObject.put(Constants.SCHEDULE_EVENT_TYPE, eventType);
                    jsonObject.put(Constants.SCHEDULE_EVENT_DATA, eventData);
                    jsonObject.put(Constants.SCHEDULE_IS_REMOTE, true);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                UnityPlayer.UnitySendMessage(NotificationHandler.UnityReceiverName, "RemoteMessageReceived", jsonObject.toString() );
            }
        }
    }
}
