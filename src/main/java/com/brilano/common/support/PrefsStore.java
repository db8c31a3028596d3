/*
 * Stores strings and string lists in the private "free_music" preferences file, committing each
 * write synchronously. A list of n items is kept as key+"size" holding n, plus keys key+"0" to
 * key+(n-1), each saved by its own commit.
 */
package com.brilano.common.support;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

public class PrefsStore {

    private static void putInt(Context context, String key, int value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("free_music", Context.MODE_PRIVATE).edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putString(Context context, String key, String value) {
        SharedPreferences.Editor editor = context.getSharedPreferences("free_music", Context.MODE_PRIVATE).edit();
        editor.putString(key, value);
        editor.commit();
    }

    /**
     * Clears the old entries first so a shorter list leaves no stale items, e.g. saving two items
     * over three removes key+"2". A null list changes nothing.
     */
    public static void putStringList(Context context, String key, List<String> list) {
        if (list != null) {
            clearStringList(context, key);
            int size = list.size();
            putInt(context, key + "size", size);
            for (int i=0; i < size; i++) {
                putString(context, key + i, list.get(i));
            }
        }
    }

    private static int getInt(Context context, String key, int defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences("free_music", Context.MODE_PRIVATE);
        return preferences.getInt(key, defaultValue);
    }

    public static String getString(Context context, String key, String defaultValue) {
        SharedPreferences preferences = context.getSharedPreferences("free_music", Context.MODE_PRIVATE);
        return preferences.getString(key, defaultValue);
    }

    public static ArrayList<String> getStringList(Context context, String key) {
        ArrayList<String> stringList = new ArrayList<String>();
        // A missing size key reads as 0 and gives an empty list; missing items come back as null.
        int size = getInt(context, key + "size", 0);
        for (int i=0; i < size; i++) {
            stringList.add(getString(context, key + i, null));
        }
        return stringList;
    }

    /**
     * Finds item keys only through the stored size, so items stored without a size key stay; a
     * size of zero does nothing.
     */
    public static void clearStringList(Context context, String key) {
        int size = getInt(context, key + "size", 0);
        if (size != 0) {
            remove(context, key + "size");
            for (int i = 0; i < size; i++) {
                remove(context, key + i);
            }
        }
    }

    public static void remove(Context context, String key) {
        SharedPreferences.Editor editor = context.getSharedPreferences("free_music", Context.MODE_PRIVATE).edit();
        editor.remove(key);
        editor.commit();
    }
}
