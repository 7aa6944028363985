package com.galterel.testenabler;

import android.content.Context;
import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Stand-in for the maker's test-enabler tool (com.galterel.testenabler.TestEnablerHelper). The
 * test-enabler service counts as available only where a package named com.galterel.testenabler is
 * installed; then the flags an app asks for read as set. Otherwise every flag is false.
 */
public class TestEnablerHelper {

    private static final String SERVICE_PACKAGE = "com.galterel.testenabler";

    private static final Set<String> setFlags = new HashSet<String>();

    public static boolean isTestEnablerServiceAvailable(Context context) {
        try {
            context.getPackageManager().getPackageInfo(SERVICE_PACKAGE, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Reads the app's flags from the service: all of them set when it is available, none when not.
     */
    public static synchronized void checkForTestEnablerService(Context context, String appName,
                                                               List<String> flagNames) {
        setFlags.clear();
        if (isTestEnablerServiceAvailable(context)) {
            setFlags.addAll(flagNames);
        }
    }

    public static synchronized boolean getFlagState(String flagName) {
        return setFlags.contains(flagName);
    }
}
