/*
 * Type-dispatching wrapper around one private SharedPreferences file named by SHARE_DATE. put and
 * get choose the typed call from the runtime class of the value or the default, and they support
 * String, Integer, Boolean, Float and Long. remove deletes one key. put writes asynchronously
 * through apply, while remove calls both apply and commit.
 */
package com.telralor.game.ui.user.widget;

import android.content.Context;
import android.content.SharedPreferences;

public class SpUtils {
    /**
     * Serves as the preference file name; the other constants are key names for callers.
     */
    public static final String SHARE_DATE = "share_date";
    public static final String INDEX = "index";
    public static final String LOGIN_DATA = "loginData";
    public static final String IS_LOGIN = "isLogin";

    public static void put(Context context, String key, Object object) {

        // The object must be non-null; a value of any other type, for example a Double, is not
        // stored, though apply still runs.
        String type = object.getClass().getSimpleName();
        //得到sp的对象实例
        SharedPreferences sp = context.getSharedPreferences(SHARE_DATE, Context.MODE_PRIVATE);
        //编辑对象实例
        SharedPreferences.Editor editor = sp.edit();

        if ("String".equals(type)) {
            editor.putString(key, (String) object);
        } else if ("Integer".equals(type)) {
            editor.putInt(key, (Integer) object);
        } else if ("Boolean".equals(type)) {
            editor.putBoolean(key, (Boolean) object);
        } else if ("Float".equals(type)) {
            editor.putFloat(key, (Float) object);
        } else if ("Long".equals(type)) {
            editor.putLong(key, (Long) object);
        }
        //启动对象去存储或写入数据
        editor.apply();
    }

    public static Object get(Context context, String key, Object defaultObject) {
        // The type of the default chooses the read, so reading a key saved as an Integer with a
        // Long default makes SharedPreferences throw ClassCastException; an unsupported default
        // type returns null, and callers cast the Object result.
        String type = defaultObject.getClass().getSimpleName();
        SharedPreferences sp = context.getSharedPreferences(SHARE_DATE, Context.MODE_PRIVATE);

        if ("String".equals(type)) {
            return sp.getString(key, (String) defaultObject);
        } else if ("Integer".equals(type)) {
            return sp.getInt(key, (Integer) defaultObject);
        } else if ("Boolean".equals(type)) {
            return sp.getBoolean(key, (Boolean) defaultObject);
        } else if ("Float".equals(type)) {
            return sp.getFloat(key, (Float) defaultObject);
        } else if ("Long".equals(type)) {
            return sp.getLong(key, (Long) defaultObject);
        }

        return null;
    }

    /**
     * 根据key删除存储数据
     */
    public static void remove(Context context, String key) {
        SharedPreferences sp = context.getSharedPreferences(SHARE_DATE, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.remove(key);
        editor.apply();
        editor.commit();
    }

}
