package com.prirovik.http.util;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

import java.lang.reflect.Type;

/**
 * Gson serializer and deserializer for DateTime, written out as its toString text.
 */
public class ValueJsonAdapter implements JsonDeserializer, JsonSerializer<DateTime> {

    @Override
    public Object deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return parse(json, typeOfT, context);
    }

    public JsonElement serialize(DateTime src, Type typeOfSrc, JsonSerializationContext context) {
        return new JsonPrimitive(src.toString());
    }

    /**
     * Reads the element as a string and passes it through DateTime.parse and withZone.
     */
    public DateTime parse(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        return DateTime.parse(json.getAsString()).withZone(DateTimeZone.getDefault());
    }
}
