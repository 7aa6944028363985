/*
 * Checks three groups of helpers in isolation. The first is the two-way Mappings tables together
 * with JSONCallbackBase's extraction of an enum from an integer field. The second is the
 * EncodingHelper time-string parser and formatter, and the third is VersionHelper's
 * minimum-version check. None of them needs Robolectric, a server or a login, so the class runs as
 * a plain JUnit test.
 */
package com.galterel.heating.data.helper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galterel.heating.data.heating.cloud_1_1.NightSetbackScheduleService;
import com.galterel.heating.data.heating.cloud_1_1.json.Mappings;
import com.galterel.heating.domain.HeatingOperationMode;

import java.util.Date;
import java.util.TimeZone;

import org.json.JSONObject;
import org.junit.Test;

public class HelpersTest {

    @Test
    public void mappingsLookUpBothWaysAndFallBackToTheirDefaults() throws Exception {
        // findValue with a default returns the mapped code for a known key and the default when
        // the key has no entry, as UNKNOWN giving -1 shows. The two-argument form returns null
        // instead, as key 7 of the night setback days shows.
        assertEquals(Integer.valueOf(103), Mappings.findValue(Mappings.OPERATION_MODE, HeatingOperationMode.USED, -1));
        assertEquals(Integer.valueOf(-1), Mappings.findValue(Mappings.OPERATION_MODE, HeatingOperationMode.UNKNOWN, -1));
        assertEquals("SU", Mappings.findValue(Mappings.RECURRENCE_DAYS_NIGHT_SETBACK, 0));
        assertNull(Mappings.findValue(Mappings.RECURRENCE_DAYS_NIGHT_SETBACK, 7));
        // findKey searches by value, so "SU" is found at key 6 in the not-in-use table, while the
        // night setback table holds "SU" under key 0. The two day tables number the days
        // differently, and an unknown value such as "XX" falls back to the given default.
        assertEquals(6, (int) Mappings.findKey(Mappings.RECURRENCE_DAYS_NOT_IN_USE, "SU", 0));
        assertEquals(0, (int) Mappings.findKey(Mappings.RECURRENCE_DAYS_NOT_IN_USE, "XX", 0));

        // code 8 has no mode, and a missing key reads like an unmapped one
        JSONObject zone = new JSONObject("{\"Used\":103,\"Reserved\":8}");
        // The extraction maps the field's integer through the table and falls back to the given
        // enum both when the code has no entry and when the field is absent.
        assertEquals(HeatingOperationMode.USED, JSONCallbackBase.extractEnumForInteger(zone, "Used", Mappings.OPERATION_MODE, HeatingOperationMode.UNKNOWN));
        assertEquals(HeatingOperationMode.UNKNOWN, JSONCallbackBase.extractEnumForInteger(zone, "Reserved", Mappings.OPERATION_MODE, HeatingOperationMode.UNKNOWN));
        assertEquals(HeatingOperationMode.UNKNOWN, JSONCallbackBase.extractEnumForInteger(zone, "Missing", Mappings.OPERATION_MODE, HeatingOperationMode.UNKNOWN));
    }

    @Test
    public void timeStringsRoundTripOnTheFirstOfJanuary1970InTheDefaultZone() throws Exception {
        // The default time zone is shared by the whole JVM, so the test sets a fixed zone and
        // restores the saved one in finally; otherwise later tests would run in New York time.
        TimeZone saved = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            // parseTimeString must fix the same date fields as create1200Calendar in the default
            // zone, or these Dates differ. The next lines check a full round trip: "07:05" formats
            // back to the same text, and reparsing that text gives an equal Date.
            assertEquals(NightSetbackScheduleService.create1200Calendar().getTime(), EncodingHelper.parseTimeString("12:00"));
            Date time = EncodingHelper.parseTimeString("07:05");
            assertEquals("07:05", EncodingHelper.formatTimeString(time));
            assertEquals(time, EncodingHelper.parseTimeString(EncodingHelper.formatTimeString(time)));
        } finally {
            TimeZone.setDefault(saved);
        }
    }

    @Test
    public void versionsFromTheMinimumOnAreSupported() {
        // The parts are compared as numbers, since "1.9.9" fails against "1.17.0" although it
        // sorts after it as text. A missing trailing part does not fail the check ("1.17"), and a
        // higher major number passes whatever follows ("2.0.0").
        assertTrue(VersionHelper.dssVersionIsNewerThanMinVersion("1.17.0", "1.17.0"));
        assertTrue(VersionHelper.dssVersionIsNewerThanMinVersion("1.17", "1.17.0"));
        assertTrue(VersionHelper.dssVersionIsNewerThanMinVersion("1.19.2", "1.17.0"));
        assertTrue(VersionHelper.dssVersionIsNewerThanMinVersion("2.0.0", "1.17.0"));
        assertFalse(VersionHelper.dssVersionIsNewerThanMinVersion("1.9.9", "1.17.0"));
        assertFalse(VersionHelper.dssVersionIsNewerThanMinVersion("1.16.10", "1.17.0"));
    }
}
