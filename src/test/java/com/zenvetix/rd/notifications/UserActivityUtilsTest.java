/*
 * Tests getNearestUserActivityTime, which takes windows as a flat JSON array of start/end pairs in
 * seconds after UTC midnight. A time inside a window is kept, a later time moves to the next
 * start, and if no start remains today it wraps to tomorrow; unreadable windows leave the time as
 * it is.
 */
package com.zenvetix.rd.notifications;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class UserActivityUtilsTest {

    /** 10:00:00 UTC, 36000 s after midnight. */
    private static final long TEN = 4102444800000L + 36_000_000L;

    @Test
    public void fireTimeMovesIntoTheNearestWindow() {
        // 36000 is the window's end, so a time equal to the end still counts as inside.
        assertEquals(TEN, UserActivityUtils.getNearestUserActivityTime("[32400,36000]", TEN));
        // 10:00 falls between the two windows, so the result is the next start, 39600 (11:00), one
        // hour later.
        assertEquals(TEN + 3_600_000, UserActivityUtils.getNearestUserActivityTime("[3600,7200,39600,43200]", TEN));
        // The only window has passed for today, so the result is its start tomorrow: 3600 + 86400
        // - 36000 = 54000 seconds later.
        assertEquals(TEN + (3600 + 86400 - 36000) * 1000L, UserActivityUtils.getNearestUserActivityTime("[3600,7200]", TEN));
    }

    @Test
    public void unreadableWindowsLeaveTheTime() {
        assertEquals(TEN, UserActivityUtils.getNearestUserActivityTime(null, TEN));
        assertEquals(TEN, UserActivityUtils.getNearestUserActivityTime("[]", TEN));
        // A single number does not form a start/end pair, so the time stays unchanged, as with
        // null, an empty array or text that is not JSON.
        assertEquals(TEN, UserActivityUtils.getNearestUserActivityTime("[39600]", TEN));
        assertEquals(TEN, UserActivityUtils.getNearestUserActivityTime("nine to five", TEN));
    }
}
