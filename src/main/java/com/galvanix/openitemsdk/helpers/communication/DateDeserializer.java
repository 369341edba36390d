/*
 * A Gson date reader. Register adds it to a GsonBuilder, which must happen before that builder
 * creates its Gson. deserialize then turns a JSON null into null, a number into epoch
 * milliseconds, and any other value into text for DateHelper.parseJSONDate.
 */
package com.galvanix.openitemsdk.helpers.communication;

import com.garbezo.openitemcore.lib.utils.DateHelper;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

/**
 * Reads the server's dates ("/Date(ms)/" or ISO text, see DateHelper.parseJSONDate) for Gson.
 */
public class DateDeserializer implements JsonDeserializer<Date> {
    public static void Register(GsonBuilder builder) {
        builder.registerTypeAdapter(Date.class, new DateDeserializer());
    }

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        if (json == null || json.isJsonNull()) return null;
        // A number such as 1500000000000 is taken as milliseconds since 1970 UTC and becomes that
        // instant.
        if (json.isJsonPrimitive() && json.getAsJsonPrimitive().isNumber())
            return new Date(json.getAsLong());
        return DateHelper.parseJSONDate(json.getAsString());
    }
}
