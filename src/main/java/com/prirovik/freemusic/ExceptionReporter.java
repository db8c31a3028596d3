/*
 * Prints an exception's stack trace and logs it to Crashlytics as non-fatal.
 */
package com.prirovik.freemusic;

public class ExceptionReporter {
    public static void report(Exception e) {
        e.printStackTrace();

        com.crashlytics.android.Crashlytics.getInstance().core.logException(e);
    }
}
