/*
 * Finds the earliest moment at or after a given epoch-millisecond instant that falls inside a UTC
 * activity window. Windows arrive as a JSON array of flat start/end pairs, in seconds since UTC
 * midnight. The instant is returned unchanged when it is already inside a window; otherwise it
 * moves forward to a window start later today or tomorrow.
 */
package com.zenvetix.rd.notifications;

import java.sql.Timestamp;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;

public class UserActivityUtils {
    public static long getNearestUserActivityTime(String userActivityPeriods, long millisFromNow) {
        // With no periods there is no restriction, so the instant is returned as-is.
        if (userActivityPeriods == null)
            return millisFromNow;

        Logger.LogInfo("getNearestUserActivityTime current millis = " + millisFromNow);

        Calendar calendar = GregorianCalendar.getInstance(TimeZone.getTimeZone("UTC"));
        calendar.setTime(new Timestamp(millisFromNow));
        int h = calendar.get(Calendar.HOUR_OF_DAY);
        int m = calendar.get(Calendar.MINUTE);
        int s = calendar.get(Calendar.SECOND);
        // Seconds since UTC midnight, e.g. 01:30:15 gives 5415.
        int time = h*60*60 + m*60 + s;

        Logger.LogInfo("getNearestUserActivityTime current hh:mm:ss = " + h + ":" + m + ":" + s);
        Logger.LogInfo("getNearestUserActivityTime current time = " + time);

        try {
            JSONArray periodsJson = new JSONArray(userActivityPeriods);

            // check if we are in active period
            for (int i = 0; i < periodsJson.length(); i += 2) {
                int start = periodsJson.getInt(i);
                int end = periodsJson.getInt(i + 1);
                // Both bounds are inclusive; an odd-length array makes getInt(i + 1) throw
                // JSONException, which is handled below.
                if (time >= start && time <= end) {
                    Logger.LogInfo("getNearestUserActivityTime current interval " + start + " " + end);
                    return millisFromNow;
                }
            }

            // if out of active period - find active period in the same current day
            for (int i = 0; i < periodsJson.length(); i += 2) {
                 int start = periodsJson.getInt(i);
                 // Takes the first start in array order that is not yet past, e.g. time 5415 and
                 // start 7200 add 1785000 ms.
                 if (time <= start) {
                     Logger.LogInfo("getNearestUserActivityTime next interval " + start);
                     return millisFromNow + (start - time) * 1000;
                 }
             }

             // find active period in the next day
             for (int i = 0; i < periodsJson.length(); i += 2) {
                 int start = periodsJson.getInt(i);
                 if (time >= start) {
                     Logger.LogInfo("getNearestUserActivityTime next day interval " + start);
                     // Wraps past midnight, e.g. start 3600 at time 80000 adds (3600 + 86400 -
                     // 80000) * 1000 = 10000000 ms.
                     return millisFromNow + (start + (24 * 60 * 60) - time) * 1000;
                 }
             }

             // Reached only for an empty array, since a non-empty one always matches one of the
             // loops above.
             return millisFromNow;
        } catch (JSONException e) {
            // Malformed JSON falls through and returns the unchanged instant.
            e.printStackTrace();
        }

        return millisFromNow;
    }
}
