/*
 * Shared string keys, resource names and defaults, so that whoever writes an intent extra, a
 * stored schedule record or the returned JSON, and whoever reads it, use the same spelling.
 */
package com.zenvetix.rd.notifications;

public class Constants
{
    /**
     * Defaults for channel, icons and text; the two icon strings share their spelling with
     * SMALL_ICON_KEY and BIG_ICON_KEY below.
     */
    public static final String DEFAULT_CHANNEL_ID = "High";
    public static final String DEFAULT_CHANNEL_NAME = "Notifications";
    public static final String DEFAULT_BIG_ICON = "big_icon";
    public static final String DEFAULT_ICON = "small_icon";
    public static final String DEFAULT_TITLE = "Default title";
    public static final String DEFAULT_BODY = "Default body";

    /**
     * These strings match the type names that Android's lookup of a resource by name accepts, such
     * as drawable or color.
     */
    public static final String LAYOUT_TYPE = "layout";
    public static final String RAW_TYPE = "raw";
    public static final String ID_TYPE = "id";
    public static final String DRAWABLE_TYPE = "drawable";
    public static final String COLOR_TYPE = "color";

    public static final String APP_BACKGROUND_LAYOUT = "app_background";
    public static final String CONTENT_TITLE_LAYOUT = "content_title";
    public static final String CONTENT_TEXT_LAYOUT = "content_text";
    public static final String CONTENT_WHEN_LAYOUT = "content_when";
    public static final String BIG_ICON_LAYOUT = "big_icon";
    public static final String SMALL_ICON_LAYOUT = "small_icon";

    public static final String SMALL_LAYOUT = "custom_small_notification";
    public static final String LARGE_LAYOUT = "custom_large_notification";

    /**
     * A format pattern: String.format with index 2 yields "button2".
     */
    public static final String ACTION_ID_FMT = "button%d";
    /**
     * Intent extra keys shared between the scheduler and the receivers; ButtonReceiver reads
     * ID_KEY, EVENT_TYPE_KEY, EVENT_DATA_KEY, USER_ID_KEY and REMOTE_KEY from the button's intent.
     */
    public static final String ID_KEY = "id";
    public static final String TITLE_KEY = "title";
    public static final String BODY_KEY = "body";
    public static final String DATA_KEY = "data";
    public static final String IMAGE_URL_KEY = "imageUrl";
    public static final String SMALL_ICON_KEY = "small_icon";
    public static final String BIG_ICON_KEY = "big_icon";
    public static final String FIRE_TIME_KEY = "time";
    public static final String EVENT_TYPE_KEY = "eventType";
    public static final String EVENT_DATA_KEY = "eventData";
    /**
     * SCHEDULE_USER_ID and INTENT_USER_ID use the same "uid" spelling, which is why saveUserId can
     * read a stored schedule record through USER_ID_KEY.
     */
    public static final String USER_ID_KEY = "uid";
    public static final String REMOTE_KEY = "isRemote";
    public static final String LOCAL_TIME_KEY = "isLocal";

    public static final String USE_CUSTOM_LAYOUT_KEY = "use_custom_layout";
    public static final String BACKGROUND_KEY = "background";
    public static final String TITLE_COLOR_KEY = "title_color";
    public static final String BODY_COLOR_KEY = "body_color";

    public static final String CHANNEL_ID_KEY = "channel_id";
    public static final String CHANNEL_NAME_KEY = "channel_name";
    public static final String TICKER_KEY = "ticker";
    public static final String DEFAULTS_KEY = "defaults";
    public static final String AUTOCANCEL_KEY = "autoCancel";
    public static final String SOUND_KEY = "soundKey";
    public static final String VIBRO_KEY = "vibro";
    public static final String WHEN_KEY = "when";
    public static final String NUMBER_KEY = "numberKey";
    public static final String ALERT_ONCE_KEY = "alertOnce";
    public static final String CLASS_KEY = "unity_class";
    public static final String GROUP_KEY = "group";
    public static final String SORT_KEY = "sortKey";
    public static final String BUTTONS_KEY = "buttons";
    public static final String BUTTON_DATA_KEY = "buttonData";
    /**
     * Button data equal to this marker makes ButtonReceiver return without launching the app.
     */
    public static final String BUTTON_BEHAVIOUR_DISMISS = "$dismiss";

    /**
     * SimpleDateFormat-style pattern: year, month and day, a literal T, then 24-hour hours,
     * minutes and seconds, with no zone.
     */
    public static final String FIRE_TIME_PATTERN = "yyyy-MM-dd'T'HH:mm:ss";
    public static final int MAX_QUANTITY_OF_EVENTS = 1000;
    public static final String DATABASE_FILE_NAME = "zenvetix.rd.notifications";
    public static final String SCHEDULE_DATABASE_FILE_NAME = "zenvetix.rd.notifications.schedule";

    public static final String SCHEDULE_NOTIFICATION_ID = "notificationId";
    public static final String SCHEDULE_USER_ID = "uid";
    public static final String SCHEDULE_IS_REMOTE = "isRemote";
    public static final String SCHEDULE_FIRE_TIME = "fireTime";
    public static final String SCHEDULE_EVENT_TYPE = "eventType";
    public static final String SCHEDULE_EVENT_DATA = "eventData";

    /**
     * Keys of the JSON object that NotificationHandler.getIntent returns; there the notification
     * id appears as "notificationId", although the extra it comes from is "id".
     */
    public static final String INTENT_ACTION_ID = "actionId";
    public static final String INTENT_NOTIFICATION_ID = "notificationId";
    public static final String INTENT_USER_ID = "uid";
    public static final String INTENT_EVENT_TYPE = "eventType";
    public static final String INTENT_EVENT_DATA = "eventData";
    public static final String INTENT_BUTTON_DATA = "buttonData";

    /**
     * The activity class that ButtonReceiver looks up with Class.forName and launches after a
     * button tap.
     */
    public static final String UNITY_CLASS = "com.google.firebase.MessagingUnityPlayerActivity";

    public static final String ACTIVITY_WINDOW_KEY = "activityWindow";
}
