package com.renvelia.maia.sdk.repositories;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import com.google.gson.JsonParseException;

/**
 * Reads and writes dates as strings with millisecond precision and an explicit offset.
 */
public class Iso8601DateTimeAdapter implements JsonDeserializer<Date>, JsonSerializer<Date> {
    public static final DateFormat isoFormat
            = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSXXX", Locale.US);

    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) {
        Date date = null;

        // Anything that is not a JSON primitive, including JSON null, deserialises to null.
        if (json instanceof JsonPrimitive) {
            String dateString = json.getAsString();

            try {
                // Trim useless extra precision on seconds.
                dateString = dateString.replaceAll("(\\.\\d{3})\\d+", "$1");
                // The shared format is not thread-safe, so its users take turns.
                synchronized (isoFormat) {
                    date = isoFormat.parse(dateString);
                }
            } catch (ParseException e) {
                // The wrapper is unchecked, since deserialize declares no checked exceptions.
                throw new JsonParseException(e);
            }
        }

        return date;
    }

    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        synchronized (isoFormat) {
            return new JsonPrimitive(Iso8601DateTimeAdapter.isoFormat.format(src));
        }
    }
}
