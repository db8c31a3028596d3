package com.prirovik.http.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.joda.time.DateTime;

public class GsonHolder {

    /**
     * Single shared Gson instance with ValueJsonAdapter registered for DateTime.
     */
    private static Gson gson = new GsonBuilder().registerTypeAdapter(DateTime.class, new ValueJsonAdapter()).create();

    public static Gson getGson() {
        return gson;
    }
}
