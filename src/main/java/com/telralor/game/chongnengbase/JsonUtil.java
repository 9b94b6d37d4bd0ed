package com.telralor.game.chongnengbase;

import org.json.JSONArray;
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
     * The field as text; def when it is absent or null.
     */
    public static String getString(JSONObject object, String key, String def) {
        return object.isNull(key) ? def : getString(object, key);
    }

    /**
     * The field as a number; def when it is absent or not a number.
     */
    public static float getFloat(JSONObject object, String key, float def) {
        return (float) object.optDouble(key, def);
    }

    public static float getFloat(JSONObject object, String key) {
        return getFloat(object, key, 0f);
    }

    /**
     * The field as an array; null when it is absent or not an array.
     */
    public static JSONArray getJSONArray(JSONObject object, String key) {
        return object.optJSONArray(key);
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
