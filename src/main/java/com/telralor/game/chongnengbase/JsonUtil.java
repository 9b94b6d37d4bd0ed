/*
 * Wraps org.json's opt methods so that missing or mistyped fields fall back to defaults instead of
 * throwing. It also builds a JSON object's text from name and value pairs.
 */
package com.telralor.game.chongnengbase;

import com.telralor.game.chongnengbase.ext_basic.NamePairsList;

import org.json.JSONArray;
import org.json.JSONException;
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
        // Any value becomes text: {"n":5} gives "5", and a nested object gives its JSON text.
        return value == null || value == JSONObject.NULL ? "" : value.toString();
    }

    /**
     * The field as text; def when it is absent or null.
     */
    public static String getString(JSONObject object, String key, String def) {
        // isNull is true both for a missing key and for JSON null, so either gives def; otherwise
        // the two-argument form supplies the text.
        return object.isNull(key) ? def : getString(object, key);
    }

    /**
     * The field as a number; def when it is absent or not a number.
     */
    public static float getFloat(JSONObject object, String key, float def) {
        // optDouble also parses numeric text, so "1.5" gives 1.5f; the cast to float can lose
        // precision.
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
        // A fractional number is cut to its whole part, so 2.9 gives 2; numeric text is parsed
        // too.
        return object.optInt(key, def);
    }

    public static int getInt(JSONObject object, String key) {
        return getInt(object, key, 0);
    }

    /**
     * The pairs as the text of a JSON object; a value that is itself a JSON object's text goes in
     * as that object.
     */
    public static String toJsonString(NamePairsList pairs) {
        JSONObject object = new JSONObject();
        try {
            for (String[] pair : pairs) {
                Object value = pair[1];
                // Only text beginning with "{" is tried as an object, so arrays and numbers stay
                // text. The pair a and {"b":1} becomes a nested object, while a and {bad stays the
                // text "{bad".
                if (pair[1] != null && pair[1].startsWith("{")) {
                    try {
                        value = new JSONObject(pair[1]);
                    } catch (JSONException e) {
                        value = pair[1];
                    }
                }
                // A later pair with the same name overwrites the earlier one; a null value removes
                // the name, so it does not appear in the output.
                object.put(pair[0], value);
            }
        } catch (JSONException e) {
            // put rejects a null name, and that is reported as IllegalArgumentException.
            throw new IllegalArgumentException(e);
        }
        return object.toString();
    }
}
