/*
 * Offers a logging call whose body discards the given message.
 */
package com.prirovik.freemusic.util;

public class LogUtil {
    public static void log(String string) {
    }
}
