/*
 * Stateless static conversions between wire text and Java values. parseTimeString reports bad text
 * as JSONException, so profile parsers can catch a bad time together with missing fields.
 */
package com.galterel.heating.data.helper;

import android.text.Html;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONException;

/**
 * Text conversions for the wire: names the server sends escaped, URL encoding, and the "HH:mm"
 * times of the time profiles.
 */
public class EncodingHelper {

    private static final String TIME_FORMAT = "HH:mm";

    /**
     * Undoes the HTML escaping a name from the server may carry, e.g. "&amp;amp;" or
     * "&amp;#228;".
     */
    public static String unescape(String text) {
        return Html.fromHtml(text).toString();
    }

    /**
     * URL-encodes the text as UTF-8.
     */
    public static String getEncodedString(String text) {
        try {
            // This is form encoding: a space becomes "+" and "&" becomes "%26", so a value cannot
            // split the query.
            return URLEncoder.encode(text, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            // every Java platform supports UTF-8
            throw new IllegalStateException(e);
        }
    }

    /**
     * The time of day as "HH:mm" in the default time zone.
     */
    public static String formatTimeString(Date time) {
        // HH is the 24-hour field, so quarter past midnight formats as "00:15" and half past nine
        // in the evening as "21:30".
        return new SimpleDateFormat(TIME_FORMAT, Locale.US).format(time);
    }

    /**
     * The inverse of formatTimeString: that time of day on 1 Jan 1970 in the default time zone,
     * like NightSetbackScheduleService.create1200Calendar. Text after the minutes is ignored.
     */
    public static Date parseTimeString(String time) throws JSONException {
        try {
            return new SimpleDateFormat(TIME_FORMAT, Locale.US).parse(time);
        } catch (ParseException e) {
            // The conversion lets NightSetbackScheduleCallback drop a profile with a bad time in
            // the same catch block it uses for missing fields.
            throw new JSONException("Invalid time: " + time);
        }
    }
}
