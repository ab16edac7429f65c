/*
 * Handles a tap on a notification action button. It logs every incoming extra and may remove the
 * notification. Unless the button data is the dismiss marker, it then relaunches the activity
 * class named by Constants.UNITY_CLASS, copying over the id, event, user, button and remote
 * extras.
 */
package com.zenvetix.rd.notifications;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class ButtonReceiver extends BroadcastReceiver 
{
    @Override
    public void onReceive(Context context, Intent intent) 
    {        
        // A missing id reads as -1 here but as 0 when it is copied into the launch intent below,
        // so the same absent extra gets two different defaults.
        int id = intent.getIntExtra( Constants.ID_KEY, -1 );
        final Boolean autoCancel = intent.getBooleanExtra(Constants.AUTOCANCEL_KEY, false);

        Logger.LogInfo("ButtonReceiver. Auto-cancel: " + autoCancel);
        Logger.LogInfo("ButtonReceiver. Notification id: " + id);

        if ( autoCancel )
        {
            NotificationManager manager = (NotificationManager)context.getSystemService( Context.NOTIFICATION_SERVICE );
            manager.cancel( id );
        }

        Class javaClass;
        try {
            javaClass = Class.forName(Constants.UNITY_CLASS);
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            javaClass = null;
        }

        Logger.LogInfo("ButtonReceiver. Unity class activity: " + (javaClass != null));

        for ( String key : intent.getExtras().keySet() )
        {
            String value = (intent.getExtras().get(key) != null) ? intent.getExtras().get(key).toString() : "NULL";
            Logger.LogInfo("ButtonReceiver " + key + " : " + value);
        }

        // When the button data equals the dismiss marker, handling stops here and the app is not
        // opened; any auto-cancel above has already run.
        if (Constants.BUTTON_BEHAVIOUR_DISMISS.equals(intent.getStringExtra(Constants.BUTTON_DATA_KEY)))
        {
            return;
        }

        Intent launchIntent = new Intent(context, javaClass);
        launchIntent.setAction(intent.getAction());
        launchIntent.putExtra(Constants.ID_KEY, intent.getIntExtra(Constants.ID_KEY, 0));
        launchIntent.putExtra(Constants.EVENT_TYPE_KEY, intent.getStringExtra(Constants.EVENT_TYPE_KEY));
        launchIntent.putExtra(Constants.EVENT_DATA_KEY, intent.getStringExtra(Constants.EVENT_DATA_KEY));
        launchIntent.putExtra(Constants.USER_ID_KEY, intent.getLongExtra(Constants.USER_ID_KEY, 0L));
        launchIntent.putExtra(Constants.BUTTON_DATA_KEY, intent.getStringExtra(Constants.BUTTON_DATA_KEY));
        launchIntent.putExtra(Constants.REMOTE_KEY, intent.getBooleanExtra(Constants.REMOTE_KEY, false));
        // NEW_TASK is needed to start an activity from a receiver's context. CLEAR_TOP closes
        // activities above an existing instance of the class so that instance receives this
        // intent.
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(launchIntent);
    }
}
