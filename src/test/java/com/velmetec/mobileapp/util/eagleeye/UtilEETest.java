/*
 * Checks that each status reader of UtilEEBitmaskDeviceStatus answers from the integer mask alone,
 * using a few fixed masks, and that UtilEETimezone.getTimeZones returns region ids in a fixed
 * order. The order test compares each neighbouring pair by its raw UTC offset from
 * java.util.TimeZone and breaks ties by name.
 */
package com.velmetec.mobileapp.util.eagleeye;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The device status bits and the time-zone list of the settings screens.
 */
@RunWith(RobolectricTestRunner.class)
public class UtilEETest {

    @Test
    public void statusBitsReadEachFactAlone() {
        // 0x07 reads as registered, online and recording, and as none of the problem states.
        int working = 0x07;
        assertTrue(UtilEEBitmaskDeviceStatus.isRegistered(working));
        assertTrue(UtilEEBitmaskDeviceStatus.isOnline(working));
        assertTrue(UtilEEBitmaskDeviceStatus.isRecording(working));
        assertFalse(UtilEEBitmaskDeviceStatus.isOffline(working));
        assertFalse(UtilEEBitmaskDeviceStatus.isOff(working));
        assertFalse(UtilEEBitmaskDeviceStatus.isPasswordNeeded(working));
        assertFalse(UtilEEBitmaskDeviceStatus.isInternetOffline(working));

        // 0x09 counts as both off and offline, and as not recording.
        int turnedOff = 0x09;
        assertTrue(UtilEEBitmaskDeviceStatus.isOff(turnedOff));
        assertTrue(UtilEEBitmaskDeviceStatus.isOffline(turnedOff));
        assertFalse(UtilEEBitmaskDeviceStatus.isRecording(turnedOff));

        // 0x10 is read as needing a password, which also counts as offline but not as off.
        int needsPassword = 0x10;
        assertTrue(UtilEEBitmaskDeviceStatus.isPasswordNeeded(needsPassword));
        assertTrue(UtilEEBitmaskDeviceStatus.isOffline(needsPassword));
        assertFalse(UtilEEBitmaskDeviceStatus.isOff(needsPassword));

        // 0x20 reports the internet as offline without the registered state.
        int lostInternet = 0x20;
        assertTrue(UtilEEBitmaskDeviceStatus.isInternetOffline(lostInternet));
        assertFalse(UtilEEBitmaskDeviceStatus.isRegistered(lostInternet));

        // a bridge online but not registered
        assertTrue(UtilEEBitmaskDeviceStatus.isOnline(0x02));
        // Online and registered are read from separate bits, so 0x02 is online but not registered.
        assertFalse(UtilEEBitmaskDeviceStatus.isRegistered(0x02));

        // nothing known yet
        assertTrue(UtilEEBitmaskDeviceStatus.isOffline(0));
        // A zero mask counts as offline, so a status not yet known is treated as offline rather
        // than online.
        assertFalse(UtilEEBitmaskDeviceStatus.isOnline(0));
        assertFalse(UtilEEBitmaskDeviceStatus.isPasswordNeeded(0));
    }

    @Test
    public void timeZonesAreRegionIdsOrderedByUtcOffset() {
        List<String> zones = UtilEETimezone.getTimeZones();

        assertTrue(zones.contains("UTC"));
        assertTrue(zones.contains("America/New_York"));
        assertTrue(zones.contains("Asia/Kolkata"));
        // Abbreviations such as EST and the fixed Etc/GMT zones are left out; the next line checks
        // that no id appears twice.
        assertFalse(zones.contains("EST"));
        assertFalse(zones.contains("Etc/GMT+5"));
        assertEquals(zones.size(), zones.stream().distinct().count());

        // Raw offsets ignore daylight saving, so the expected order does not depend on the date
        // the test runs; ids with equal offsets must be in ascending name order.
        for (int i = 1; i < zones.size(); i++) {
            int previous = TimeZone.getTimeZone(zones.get(i - 1)).getRawOffset();
            int current = TimeZone.getTimeZone(zones.get(i)).getRawOffset();
            assertTrue(zones.get(i - 1) + " before " + zones.get(i), previous < current
                    || (previous == current && zones.get(i - 1).compareTo(zones.get(i)) < 0));
        }
        assertTrue(zones.indexOf("America/Los_Angeles") < zones.indexOf("America/New_York"));
        assertTrue(zones.indexOf("UTC") < zones.indexOf("Europe/Berlin"));
        assertTrue(zones.indexOf("Asia/Kolkata") < zones.indexOf("Asia/Tokyo"));
        // The last entry is at UTC+14, the largest raw offset in the list.
        assertEquals(14 * 3600 * 1000, TimeZone.getTimeZone(zones.get(zones.size() - 1)).getRawOffset());
    }
}
