/*
 * Thin wrappers that write error, warning and info messages to the Android log under one fixed
 * tag.
 */
package com.zenvetix.rd.notifications;

import android.util.Log;

public class Logger
{
    private static final String TAG = "[ZENVETIX_NOTIFICATIONS]";
    
    public static void LogError(String text)
    {
        Log.e( TAG, text );
    }
    
    public static void LogWarning(String text)
    {
        Log.w( TAG, text );
    }
    
    public static void LogInfo(String text)
    {
        Log.i( TAG, text );
    }
}
