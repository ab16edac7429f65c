/*
 * Static bridge, called from the Unity side, that schedules notification alarms, cancels and
 * clears them, and reports the launch intent back as JSON. Every method uses
 * UnityPlayer.currentActivity as its context, so an activity must be current when any of them is
 * called. scheduleNotification copies all settings into extras of a broadcast intent aimed at
 * NotificationReceiver and sets an AlarmManager alarm keyed by the notification id. One-time
 * alarms are also recorded in ScheduleStorage, which cancelAll, getScheduledNotifications and
 * saveUserId read back. The user id saved in Storage filters scheduling, and through saveUserId it
 * also drives removal of other users' alarms and shown notifications.
 */
package com.zenvetix.rd.notifications;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.service.notification.StatusBarNotification;
import android.widget.Toast;

import com.unity3d.player.UnityPlayer;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationHandler
{
    public static String UnityReceiverName;
    /**
     * Bound to the main looper, so runnables posted here run on the UI thread.
     */
    private static Handler UIHandler = new Handler(Looper.getMainLooper());
    
    public static void init(String unityReceiverName)
    {
        UnityReceiverName = unityReceiverName;
    }

    /**
     * Posts the toast instead of showing it directly, so it is built on the UI thread whatever
     * thread calls this; it uses whichever activity is current when the runnable runs.
     */
    public static void showToast(final String toastText)
    {
        Logger.LogInfo("NotificationHandler.showToast() call");
        UIHandler.post(new Runnable(){
            @Override
            public void run(){
                Toast.makeText(UnityPlayer.currentActivity, toastText, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Returns the id the alarm was set under, or 0 when the user id check rejects the call; pass
     * id 0 to have an id generated.
     */
    public static int scheduleNotification
    (
        int id,
        long userId,
        long delay,
        boolean useActivityWindow,
        final String _title,
        final String _body,
        final String _imageUrl,
        final String _smallIcon,
        final String _bigIcon,
        final String _eventType,
        final String _eventData,
        final boolean _useCustomLayout,
        final String _background,
        final String _titleColor,
        final String _bodyColor,
        final String _channelId,
        final String _channelName,
        final String _ticker,
        final int _defaults,
        final boolean _autoCancel,
        final String _soundKey,
        final long[] _vibro,
        final long _when,
        boolean repeat,
        long interval,
        final int _numberKey,
        final boolean _alertOnce,
        final String _unityClass,
        final String _groupKey,
        final String _sortKey,
        final String _buttonList)
    {
        // A userId of 0 means no owner and skips the check. Any other value must equal the id
        // saved by saveUserId: scheduling for user 42 while 7 is saved returns 0 and sets no
        // alarm.
        if (userId != 0)
        {
            Long savedUserId = Storage.getInstance(UnityPlayer.currentActivity).getUserId();
            if (userId != savedUserId)
            {
                Logger.LogError("User id mismatch. Cancel notification. " +
                    "Current user id = " + savedUserId + ". Notification user id = " + userId);
                return 0;
            }
        }

        final Activity activity = UnityPlayer.currentActivity;
        AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);

        // The remainder is at most MAX_VALUE - 1, so adding 1 gives an id from 1 to
        // Integer.MAX_VALUE; a time of MAX_VALUE + 1 ms gives 2. The result is never 0, which
        // keeps 0 apart for both "generate an id" and "rejected".
        if ( id == 0 )
        {
            id = (int)(System.currentTimeMillis() % Integer.MAX_VALUE + 1);
        }

        // Every setting is copied into extras of this broadcast intent, which the alarm delivers
        // to NotificationReceiver when it fires.
        Intent notificationIntent = new Intent(activity, NotificationReceiver.class);
        notificationIntent.putExtra( Constants.ID_KEY, id);
        notificationIntent.putExtra( Constants.USER_ID_KEY, userId);
        notificationIntent.putExtra( Constants.TITLE_KEY, _title);
        notificationIntent.putExtra( Constants.BODY_KEY, _body );
        notificationIntent.putExtra( Constants.IMAGE_URL_KEY, _imageUrl);
        notificationIntent.putExtra( Constants.SMALL_ICON_KEY, _smallIcon);
        notificationIntent.putExtra( Constants.BIG_ICON_KEY, _bigIcon);
        notificationIntent.putExtra( Constants.EVENT_TYPE_KEY, _eventType);
        notificationIntent.putExtra( Constants.EVENT_DATA_KEY, _eventData);
        notificationIntent.putExtra( Constants.USE_CUSTOM_LAYOUT_KEY, _useCustomLayout);
        notificationIntent.putExtra( Constants.BACKGROUND_KEY, _background);
        notificationIntent.putExtra( Constants.TITLE_COLOR_KEY, _titleColor);
        notificationIntent.putExtra( Constants.BODY_COLOR_KEY, _bodyColor);
        notificationIntent.putExtra( Constants.CHANNEL_ID_KEY, _channelId);
        notificationIntent.putExtra( Constants.CHANNEL_NAME_KEY, _channelName);
        notificationIntent.putExtra( Constants.TICKER_KEY, _ticker);
        notificationIntent.putExtra( Constants.DEFAULTS_KEY, _defaults);
        notificationIntent.putExtra( Constants.AUTOCANCEL_KEY, _autoCancel);
        notificationIntent.putExtra( Constants.SOUND_KEY, _soundKey);
        notificationIntent.putExtra( Constants.VIBRO_KEY, _vibro);
        notificationIntent.putExtra( Constants.WHEN_KEY, _when);        
        notificationIntent.putExtra( Constants.NUMBER_KEY, _numberKey);        
        notificationIntent.putExtra( Constants.ALERT_ONCE_KEY, _alertOnce);
        notificationIntent.putExtra( Constants.CLASS_KEY, _unityClass);
        notificationIntent.putExtra( Constants.GROUP_KEY, _groupKey);
        notificationIntent.putExtra( Constants.SORT_KEY, _sortKey);
        notificationIntent.putExtra( Constants.BUTTONS_KEY, _buttonList);

        // fireTime is absolute wall-clock milliseconds, as RTC_WAKEUP below expects; a delay of
        // 60000 fires one minute from now.
        long fireTime = System.currentTimeMillis() + delay;
        if (useActivityWindow)
        {
            Storage storage = Storage.getInstance(UnityPlayer.currentActivity);
            String window = storage.getActivityWindows();

            Logger.LogInfo("find Activity Window = " + window);
            Logger.LogInfo("old FireTime = " + fireTime);

            // Replaced by the value UserActivityUtils returns for the saved activity-window string
            // and the original time.
            fireTime = UserActivityUtils.getNearestUserActivityTime(window, fireTime);

            Logger.LogInfo("new FireTime = " + fireTime);
        }

        // A repeating alarm needs a non-zero interval in milliseconds; with 0 no alarm is set, but
        // the id is still returned.
        if ( repeat )
        {
            if ( interval != 0 )
            {
                // The notification id is the request code. AlarmManager cancels an earlier alarm
                // whose PendingIntent is equal, so scheduling again under the same id replaces the
                // old alarm, and FLAG_UPDATE_CURRENT refreshes its extras.
                am.setRepeating(AlarmManager.RTC_WAKEUP, fireTime, interval, PendingIntent.getBroadcast(activity, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
                Logger.LogInfo("Repeating notification scheduled");
            }
            else
            {
                Logger.LogError("Notification not scheduled. You must specify the interval for repeating notification ( > 0)");
            }
        }
        else
        {
            am.set(AlarmManager.RTC_WAKEUP, fireTime, PendingIntent.getBroadcast(activity, id, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE));
            Logger.LogInfo("One time notification scheduled");
            // Only one-time alarms are recorded here, so cancelAll, getScheduledNotifications and
            // saveUserId never see repeating ones.
            ScheduleStorage.getInstance(activity).add(id, userId, fireTime, _eventType, _eventData, false);
        }

        return id;
    }

    /**
     * Removes a pending alarm and its schedule record; a notification already on screen is left
     * alone, which is what clear is for.
     */
    public static void cancel( int id )
    {
        Activity activity = UnityPlayer.currentActivity;
        AlarmManager am = (AlarmManager)activity.getSystemService( Context.ALARM_SERVICE );
        // PendingIntent matching ignores extras, so an intent that only names
        // NotificationReceiver, with the same request code, finds the one scheduleNotification
        // created.
        PendingIntent pIntent = PendingIntent.getBroadcast( activity, id, new Intent( activity, NotificationReceiver.class ), PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_MUTABLE );
        am.cancel( pIntent );

        ScheduleStorage.getInstance(activity).delete(id);

        Logger.LogInfo( "Notification with id " + id + " cancelled" );
    }
    
    /**
     * Each key of the schedule store is parsed with Integer.parseInt and cancelled; repeating
     * alarms have no record, so this loop does not reach them.
     */
    public static void cancelAll()
    {
        Map<String, ?> events = ScheduleStorage.getInstance(UnityPlayer.currentActivity).getAll();

        for (String key : events.keySet())
        {
            int id = Integer.parseInt(key);
            cancel(id);
        }
    }

    /**
     * Removes a shown notification by id; any pending alarm for that id stays set.
     */
    public static void clear( int id )
    {
        NotificationManager manager = (NotificationManager)UnityPlayer.currentActivity.getSystemService( Context.NOTIFICATION_SERVICE );
        manager.cancel( id );
        Logger.LogInfo( "Notification with id " + id + " cleared" );
    }
    
    public static void clearAll()
    {
        NotificationManager manager = (NotificationManager)UnityPlayer.currentActivity.getSystemService( Context.NOTIFICATION_SERVICE );
        manager.cancelAll();
        Logger.LogInfo( "All notifications cleared" );
    }

    public static String getScheduledNotifications()
    {
        ScheduleStorage storage = ScheduleStorage.getInstance(UnityPlayer.currentActivity);
        JSONArray all = storage.getAllJson();

        return all.toString();
    }

    /**
     * Reads the current activity's intent, for example the one ButtonReceiver launches, whose
     * action is copied from the button's intent.
     */
    public static String getIntentActionId()
    {
        Intent intent = UnityPlayer.currentActivity.getIntent();
        Logger.LogInfo("Action id: " + intent.getAction());

        return intent.getAction();
    }

    public static int getIntentNotificationId()
    {
        Intent intent = UnityPlayer.currentActivity.getIntent();
        Logger.LogInfo("Notification id: " + intent.getIntExtra(Constants.ID_KEY, 0));

        return intent.getIntExtra(Constants.ID_KEY, 0);
    }

    /**
     * Returns the launch intent as JSON under the INTENT_* names, with 0 for a missing
     * notification id or user id; the extras loop only logs.
     */
    public static String getIntent()
    {
        Intent intent = UnityPlayer.currentActivity.getIntent();

        JSONObject params = new JSONObject();
        try
        {
            // getExtras returns null for an intent without extras, so the logging loop is guarded.
            if ( intent.getExtras() != null )
            {
                for ( String key : intent.getExtras().keySet() )
                {
                    String value = (intent.getExtras().get(key) != null) ? intent.getExtras().get(key).toString() : "NULL";
                    Logger.LogInfo("getIntent " + key + " : " + value);
                }
            }            

            params.put( Constants.INTENT_ACTION_ID, intent.getAction());
            params.put( Constants.INTENT_NOTIFICATION_ID, intent.getIntExtra(Constants.ID_KEY, 0));
            params.put( Constants.INTENT_EVENT_TYPE, intent.getStringExtra(Constants.EVENT_TYPE_KEY));
            params.put( Constants.INTENT_EVENT_DATA, intent.getStringExtra(Constants.EVENT_DATA_KEY));
            params.put( Constants.INTENT_USER_ID, intent.getLongExtra(Constants.USER_ID_KEY, 0L));
            params.put( Constants.INTENT_BUTTON_DATA, intent.getStringExtra(Constants.BUTTON_DATA_KEY));
        }
        catch( JSONException e )
        {
            Logger.LogError( "getIntent error" );
            e.printStackTrace();
        }

        return params.toString();
    }

    /**
     * Saves the new user first, then cancels one-time alarms owned by other users, then clears
     * other users' shown notifications.
     */
    public static void saveUserId( long userId )
    {
        Storage storage = Storage.getInstance(UnityPlayer.currentActivity);
        storage.setUserId(userId);

        ScheduleStorage scheduleStorage = ScheduleStorage.getInstance(UnityPlayer.currentActivity);
        Map<String, ?> events = scheduleStorage.getAll();

        for (String key: events.keySet())
        {
            int id = Integer.parseInt(key);

            try
            {
                // Each stored value is parsed as a JSON object; a value that does not parse, or
                // has no uid, throws JSONException and that entry is skipped.
                JSONObject scheduled = new JSONObject(events.get(key).toString());
                Long eventUserId = scheduled.getLong(Constants.USER_ID_KEY);

                // Alarms with uid 0 have no owner and survive a user change: saving user 7 cancels
                // an alarm stored for 42 but keeps alarms stored for 7 or 0.
                if (eventUserId != 0 && eventUserId != userId)
                {
                    cancel(id);
                }
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        removeDeliveredNotificationsForOtherUsers(userId);
    }

    /**
     * The extras loop only logs. Each shown notification is cleared when its uid extra is non-zero
     * and differs from currentUserId.
     */
    public static void removeDeliveredNotificationsForOtherUsers(long currentUserId)
    {
        NotificationManager manager = (NotificationManager)UnityPlayer.currentActivity.getSystemService(Context.NOTIFICATION_SERVICE);

        for (StatusBarNotification barNotification: manager.getActiveNotifications())
        {
            Logger.LogInfo("RemoveDeliveredNotificationsForOtherUsers check with id = " + barNotification.getId());

            Bundle extras = barNotification.getNotification().extras;
            if ( extras != null )
            {
                for ( String key : extras.keySet() )
                {
                    String value = (extras.get(key) != null) ? extras.get(key).toString() : "NULL";
                    Logger.LogInfo("RemoveDeliveredNotificationsForOtherUsers " + key + " : " + value);
                }
            }

            // userId stays 0 when the extra is missing or is not a Long, because the cast then
            // throws and the error is caught; such notifications are kept.
            long userId = 0;
            try
            {
                userId=(long)barNotification.getNotification().extras.get(Constants.USER_ID_KEY);
            }
            catch (Exception ex)
            {
                Logger.LogInfo("RemoveDeliveredNotificationsForOtherUsers error = " + ex.toString());
            }
            Logger.LogInfo("RemoveDeliveredNotificationsForOtherUsers user id = " + userId);
            if (userId != 0 && userId != currentUserId)
            {
                // Notification with user id set and it's not equal to the current user id
                // Probably this notification is from another user
                // Cancel it
                clear(barNotification.getId());
            }
        }
    }

    /**
     * Stores the window string as given; scheduleNotification and getNearestUserActivityTime read
     * it back from Storage.
     */
    public static void saveActivityWindows(String ActivityWindows)
    {
        Logger.LogInfo("saveActivityWindows " + ActivityWindows);

        Storage storage = Storage.getInstance(UnityPlayer.currentActivity);
        storage.setActivityWindows(ActivityWindows);
    }

    /**
     * Returns an absolute time in epoch milliseconds, not a delay: now plus delay, passed through
     * UserActivityUtils together with the saved window string.
     */
    public static long getNearestUserActivityTime(long delay)
    {
        Storage storage = Storage.getInstance(UnityPlayer.currentActivity);
        String window = storage.getActivityWindows();
        Logger.LogInfo("getActivityWindows = " + window);

        long time = System.currentTimeMillis() + delay;
        time = UserActivityUtils.getNearestUserActivityTime(window, time);
        Logger.LogInfo("getActivityWindows time = " + time);

        return time;
    }

    /**
     * True for null or ""; a string of only spaces counts as non-empty.
     */
    private static boolean nullOrEmpty(String str)
    {
        if (str == null || str.isEmpty())
            return true;

        return false;
    }
}
