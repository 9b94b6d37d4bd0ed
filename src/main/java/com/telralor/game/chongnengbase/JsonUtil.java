package com.telralor.game.chongnengbase;

import org.json.JSONObject;

/**
 * Reads JSON fields with defaults instead of exceptions.
 */
public class JsonUtil {

    /**
     * The field as text; "" when it is absent or null.
     */
    public static String getString(JSONObject object, String key) {
        Object value = object.opt(key);
        return value == null || value == JSONObject.NULL ? "" : value.toString();
    }

    /**
     * The field as a whole number; def when it is absent or not a number.
     */
    public static int getInt(JSONObject object, String key, int def) {
        return object.optInt(key, def);
    }

    public static int getInt(JSONObject object, String key) {
        return getInt(object, key, 0);
    }
}
