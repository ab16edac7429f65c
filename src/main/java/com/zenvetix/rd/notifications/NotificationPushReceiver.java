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
     * Reads "id" as the notification id. A missing or non-numeric value gives 0, which
     * onMessageReceived treats as "no id given".
     */
    public int getSystemId(Map<String, String> data) {
        try {
            return Integer.parseInt(data.get("id"));
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Reads the target user from "uid". A missing or unparsable value gives 0, meaning the message
     * is not tied to any user.
     */
    public long getUserId(Map<String, String> data) {
        try {
            return Long.parseLong(data.get("uid"));
        } catch (Exception ex) {
            return 0;
        }
    }

    /**
     * Only a missing key defaults to true. Any present value other than "true" (in any case) gives
     * false.
     */
    public Boolean getAutoCancel(Map<String, String> data) {
        try {
            String str = data.get("autoCancel");
            if (str != null)
                return Boolean.parseBoolean(str);
            else
                return true;
        }
        catch (Exception ex) {
            return true;
        }
    }

    public String getTitle(Map<String, String> data) {
        String str = data.get("title");
        if (str == null) {
            try {
                Resources appIntent = getResources();
                int r = appIntent.getIdentifier("app_name", "string", getPackageName());
                str = appIntent.getText(r).toString();
            }
            catch (Exception ex) {
                str = null;
            }
        }
        return str;
    }

    public String getTitleColor(Map<String, String> data) {
        return data.get("title_color");
    }

    public String getBody(Map<String, String> data) {
        return data.get("body");
    }

    public String getBodyColor(Map<String, String> data) {
        return data.get("body_color");
    }

    public String getSmallIcon(Map<String, String> data) {
        return data.get("small_icon");
    }

    public String getLargeIcon(Map<String, String> data) {
        return data.get("big_icon");
    }

    public String getBackground(Map<String, String> data) {
        return data.get("background");
    }

    public String getChannel(Map<String, String> data) {
        return data.get("channel_id");
    }

    public boolean getUseCustomLayout(Map<String, String> data) {
        String str = data.get("use_custom_layout");
        return (str != null && !str.isEmpty()) ? Boolean.parseBoolean(str) : false;
    }

    public String getSound(Map<String, String> data) {
        return data.get("soundKey");
    }

    /**
     * Returns {0}, which means no vibration, unless "vibro" is "true". {0, 100, 0, 100} is two 100
     * ms pulses back to back with no pause.
     */
    public long[] getVibrationPatterns(Map<String, String> data) {
        long[] patterns = new long[]{0};
        String str =  data.get("vibro");

        if (str != null && !str.isEmpty() && Boolean.parseBoolean(str))
            patterns = new long[]{0, 100, 0, 100};

        return patterns;
    }

    // Whether the "time" value is given in local time instead of UTC
    public Boolean isLocalTime(Map<String, String> data) {
        try {
            // A missing key parses to false, so "time" is read as UTC unless "isLocal" is "true".
            Boolean val = Boolean.parseBoolean(data.get("isLocal"));
            Logger.LogInfo("isLocal = " + val);
            return val;
        }
        catch (Exception ex) {
            return false;
        }
    }

    /**
     * Resolution order: a positive "delay" in ms counted from now wins (delay "60000" gives now +
     * 1 minute). Otherwise a future absolute "time" is used. Otherwise 0, which the caller treats
     * as "show now".
     */
    public long getFireTime(Map<String, String> data) {

        try {
            Long dellayMillis = Long.parseLong(data.get("delay"));
            Logger.LogInfo("dellayMillis = " + dellayMillis);

            if (dellayMillis > 0) {
                return System.currentTimeMillis() + dellayMillis;
            } 
        }
        catch (Exception ex) {
        }

        try {
            String fireTimeString = data.get("time");
            Logger.LogInfo("fireTimeString = " + fireTimeString);
            if (fireTimeString != null) {
                // The pattern has no zone field, so the zone comes from the formatter. For
                // example, "2030-01-01T09:00:00" is read as UTC by default, or in the device zone
                // when isLocal is true.
                DateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
                if (!isLocalTime(data)) {
                    df.setTimeZone(TimeZone.getTimeZone("UTC"));
                }

                Long fireTime = df.parse(fireTimeString).getTime();
                Logger.LogInfo("fireTime = " + fireTime);
                // A time that is not after now falls through to 0 instead of being returned.
                if (fireTime > System.currentTimeMillis())
                    return fireTime;
            }
        }
        catch (Exception ex) {
            Logger.LogError("Parse fireTime error = " + ex.toString());
        }

        return 0;
    }

    public Boolean isActivityWindow(Map<String, String> data) {
        try {
            // A missing key or any value other than "true" gives false.
            Boolean val = Boolean.parseBoolean(data.get("activityWindow"));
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

        if (data != null) {

            // Print data
            for (String dataKey : data.keySet()) {
                Logger.LogInfo("onMessageReceived " + dataKey + " : " + (data.get(dataKey) != null ? data.get(dataKey) : "NULL"));
            }

            systemId = getSystemId(data);
            // now % Integer.MAX_VALUE + 1 lies in 1..Integer.MAX_VALUE, so the fallback id fits an
            // int and is never 0.
            if (systemId == 0)
                systemId = (int)((System.currentTimeMillis() % Integer.MAX_VALUE) + 1);

            dateTimeMillis = getFireTime(data);
            userId = getUserId(data);
            // Proceed if user id does not set
            if (userId != 0) {
                // Otherwise check user id
                Long currentUserId = Storage.getInstance(getApplicationContext()).getUserId();
                // Compared as long values. If no user id is stored (0), every message that carries
                // a non-zero uid is dropped here.
                if (userId != currentUserId) {
                    Logger.LogError("User id mismatch. Cancel notification. Current user id = " + currentUserId + ". Notification user id = " + userId);
                    return;
                }
            }

            eventType = data.get("eventType");
            eventData = data.get("eventData");

            Intent myIntent = new Intent(this, NotificationReceiver.class);
            myIntent.putExtra("id", systemId);
            myIntent.putExtra("uid", userId);
            myIntent.putExtra("title", getTitle(data));
            myIntent.putExtra("title_color", getTitleColor(data));
            myIntent.putExtra("body", getBody(data));
            myIntent.putExtra("body_color", getBodyColor(data));
            myIntent.putExtra("small_icon", getSmallIcon(data));
            myIntent.putExtra("big_icon", getLargeIcon(data));
            myIntent.putExtra("background", getBackground(data));
            myIntent.putExtra("channel_id", getChannel(data));
            myIntent.putExtra("use_custom_layout", getUseCustomLayout(data));
            myIntent.putExtra("autoCancel", getAutoCancel(data));
            myIntent.putExtra("soundKey", getSound(data));
            myIntent.putExtra("vibro", getVibrationPatterns(data));
            // "when" is the time the message was received, not the fire time.
            myIntent.putExtra("when", System.currentTimeMillis());
            myIntent.putExtra("alertOnce", true);
            myIntent.putExtra("buttons", data.get("buttons"));
            // The activity opened on tap. NotificationReceiver falls back to the same class name
            // when this extra is empty.
            myIntent.putExtra("unity_class", "com.google.firebase.MessagingUnityPlayerActivity");
            myIntent.putExtra("imageUrl", data.get("imageUrl"));
            myIntent.putExtra("eventType", eventType);
            myIntent.putExtra("eventData", eventData);
            myIntent.putExtra("isRemote", true);

            Logger.LogInfo("ID = " + systemId);
            Logger.LogInfo("USER ID = " + userId);
            Logger.LogInfo("EVENT TYPE = " + eventType);
            Logger.LogInfo("EVENT DATA = " + eventData);
            Logger.LogInfo("FIRE TIME = " + dateTimeMillis);

            if (isActivityWindow(data)) {
                // With no usable fire time, the search for an activity window starts from now.
                if (dateTimeMillis <= 0) {
                    dateTimeMillis = System.currentTimeMillis();
                }

                String activityWindows = Storage.getInstance(getApplicationContext()).getActivityWindows();
                Logger.LogInfo("find Activity Window = " + activityWindows);

                Logger.LogInfo("old FireTime = " + dateTimeMillis);
                dateTimeMillis = UserActivityUtils.getNearestUserActivityTime(activityWindows, dateTimeMillis);
                Logger.LogInfo("new FireTime = " + dateTimeMillis);

            }

            // Only a time strictly in the future is scheduled. A value of 0 or a past time shows
            // the notification at once.
            if (dateTimeMillis > System.currentTimeMillis()) {
                AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);
                // The request code is systemId, so a later message with the same id replaces this
                // alarm's extras instead of adding a second alarm.
                PendingIntent pendingIntent = PendingIntent.getBroadcast(this, systemId, myIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE);

                // set() is inexact, so the system may deliver the alarm later than dateTimeMillis.
                alarmManager.set(AlarmManager.RTC_WAKEUP, dateTimeMillis, pendingIntent);

                // Save event
                ScheduleStorage storage = ScheduleStorage.getInstance(this);
                // Only scheduled alarms are recorded. Notifications shown at once are never
                // stored.
                storage.add(systemId, userId, dateTimeMillis, eventType, eventData, true);
            }
            else {
                // Run now
                (new NotificationReceiver()).onReceive(this, myIntent);
            }

            // Unity is told about both scheduled and immediate notifications. For immediate ones,
            // fireTime is 0 or a time not after now.
            if (NotificationHandler.UnityReceiverName != null) {
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("notificationId", systemId);
                    jsonObject.put("uid", userId);
                    jsonObject.put("fireTime", dateTimeMillis);
                    jsonObject.put("eventType", eventType);
                    jsonObject.put("eventData", eventData);
                    jsonObject.put("isRemote", true);

                } catch (JSONException e) {
                    e.printStackTrace();
                }

                UnityPlayer.UnitySendMessage(NotificationHandler.UnityReceiverName, "RemoteMessageReceived", jsonObject.toString() );
            }
        }
    }
}
