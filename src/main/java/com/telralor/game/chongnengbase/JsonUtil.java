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
}
