/*
 * Decides whether a dot-separated dSS version meets a minimum by comparing the numbers one part at
 * a time.
 */
package com.galterel.heating.data.helper;

/**
 * Compares dSS version strings such as "1.19.2".
 */
public class VersionHelper {

    /**
     * True when version is minVersion or newer, so the minimum itself is supported. The numbers
     * between the dots are compared one by one; a missing number counts as 0, and anything after
     * the leading digits of a number ("2-rc1") is ignored. A null version is not supported.
     */
    public static boolean dssVersionIsNewerThanMinVersion(String version, String minVersion) {
        if (version == null) {
            return false;
        }
        String[] parts = version.trim().split("\\.");
        // minVersion must not be null, because trim is called on it directly.
        String[] minParts = minVersion.trim().split("\\.");
        // "1.19.2" against "1.19" compares 1=1, 19=19, then 2>0, so the result is true. "1.9"
        // against "1.19" stops at 9<19 and gives false, because the parts are compared as numbers,
        // not as text.
        for (int i = 0; i < Math.max(parts.length, minParts.length); i++) {
            int number = i < parts.length ? leadingNumber(parts[i]) : 0;
            int minNumber = i < minParts.length ? leadingNumber(minParts[i]) : 0;
            if (number != minNumber) {
                return number > minNumber;
            }
        }
        return true;
    }

    private static int leadingNumber(String part) {
        int end = 0;
        // At most nine digits are read, so the number stays below 1,000,000,000 and
        // Integer.parseInt cannot overflow.
        while (end < part.length() && end < 9 && Character.isDigit(part.charAt(end))) {
            end++;
        }
        // A part with no leading digit, such as "rc1" or "", counts as 0.
        return end == 0 ? 0 : Integer.parseInt(part.substring(0, end));
    }
}
