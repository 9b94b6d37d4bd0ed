/*
 * Stores and reads a few user display choices in one private SharedPreferences file: a coin type,
 * an attention string, a chosen group id and name, a rise/down int, and two cached rate strings.
 * Each setter opens its own editor and commits synchronously. Each getter returns an empty string,
 * or 0 for the int, when the key was never written. The two clear methods each drop a single key,
 * and values are stored as given without parsing or checks.
 */
package com.telralor.game.ui.user.widget;

import android.content.Context;
import android.content.SharedPreferences;

import com.telralor.game.GameApp;

public class CoinPrefs {
    /**
     * Resolved once when the class is first loaded, so GameApp must already have an instance by
     * the first call to any method here; every method shares this one file.
     */
    private static final SharedPreferences prefs = GameApp.getInstance().
            getSharedPreferences("coin_user_info", Context.MODE_PRIVATE);

    public static void setCoinType(String coinType) {
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putString("coin_type", coinType);
        // commit writes on the calling thread before returning, so a following get sees the new
        // value.
        prefsPrivateEditor.commit();
    }

    public static String getCoinType() {
        return prefs.getString("coin_type", "");
    }

    public static void setAddAttention(String addAttention) {
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putString("add_attention", addAttention);
        prefsPrivateEditor.commit();
    }


    public static String getAddAttention() {
        return prefs.getString("add_attention", "");
    }


    public static void setChooseGroup(String chooseGroup) {
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putString("choose_group", chooseGroup);
        prefsPrivateEditor.commit();
    }

    public static String getChooseGroup() {
        return prefs.getString("choose_group", "");
    }

    public static void setChooseGroupName(String chooseGroupName) {
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putString("choose_group_name", chooseGroupName);
        prefsPrivateEditor.commit();
    }

    public static String getChooseGroupName() {
        return prefs.getString("choose_group_name", "");
    }

    /**
     * Only the id key is removed; the stored group name stays until clearChooseGroupName is called
     * too.
     */
    public static void clearChooseGroup() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("choose_group");
        editor.apply();
        editor.commit();
    }


    public static void clearChooseGroupName() {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove("choose_group_name");
        editor.apply();
        editor.commit();
    }

    public static void setRiseDown(int riseDown) {
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putInt("rise_down", riseDown);
        prefsPrivateEditor.commit();
    }

    public static int getRiseDown() {
        // 0 comes back both when nothing was stored and when 0 was stored, so callers cannot tell
        // these apart.
        return prefs.getInt("rise_down", 0);
    }

    public static void setCoinRateInfo(String  info) {
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putString("coin_rate_info", info);
        prefsPrivateEditor.commit();
    }

    public static void setCoinRateClassfyInfo(String  classinfo) {
        SharedPreferences.Editor prefsPrivateEditor = prefs.edit();
        prefsPrivateEditor.putString("coin_rate_classfy_info", classinfo);
        prefsPrivateEditor.commit();
    }


    /**
     * Returns whatever string setCoinRateInfo last stored; the classified variant lives under its
     * own key and is set separately.
     */
    public static String getCoinRateInfo() {
        return prefs.getString("coin_rate_info", "");
    }

    public static String getCoinRateClassfyInfo() {
        return prefs.getString("coin_rate_classfy_info", "");
    }


}
