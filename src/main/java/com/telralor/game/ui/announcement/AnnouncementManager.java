/*
 * Keeps one announcement. request fetches it from the server and, when the reply is ok, stores the
 * whole reply JSON in LocalStore, while getAnnouncement parses the stored text into a new
 * Announcement on every call. The callback only says the request ended, so its caller reads
 * getAnnouncement afterwards and gets either the new announcement or the previous one.
 */
package com.telralor.game.ui.announcement;

import com.telralor.game.LocalStore;
import com.telralor.game.chongnengbase.JsonUtil;
import com.telralor.game.net.HttpRequest2;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The server's announcement (an update notice). The one last loaded is kept, so that a start reads
 * the announcement at once while the new one is on its way.
 */
public class AnnouncementManager {
    private static final String STORE_KEY = "announcement";
    private static final AnnouncementManager instance = new AnnouncementManager();

    public static AnnouncementManager getInstance() {
        return instance;
    }

    /**
     * Loads the announcement, keeps it, and tells the callback; a failure keeps the last one.
     */
    public void request(final AnnouncementCallback callback) {
        HttpRequest2 request = new HttpRequest2(HttpRequest2.baseUrl + "/mining/get_announcement", 0);
        request.execute(new HttpRequest2.ApiCallback() {
            @Override
            public boolean isValid() {
                // Always valid, so the reply is stored even when the asker is gone.
                return true;
            }

            @Override
            public void onResult(Object tag, String msg, JSONObject json, boolean ok) {
                if (ok) {
                    LocalStore.put(STORE_KEY, json.toString());
                }
                // Called on failure too, with the stored announcement left unchanged.
                callback.onLoaded();
            }
        });
    }

    /**
     * The announcement last loaded, or null when none has been.
     */
    public Announcement getAnnouncement() {
        String stored = LocalStore.get(STORE_KEY);
        if (stored == null) {
            return null;
        }
        try {
            JSONObject json = new JSONObject(stored);
            Announcement announcement = new Announcement();
            // Only a value of 1 enables it; 0 or 2 leave it off.
            announcement.enabled = JsonUtil.getInt(json, "enabled", 0) == 1;
            announcement.minVersion = JsonUtil.getString(json, "min_version");
            announcement.title = JsonUtil.getString(json, "title");
            announcement.content = JsonUtil.getString(json, "content");
            return announcement;
        } catch (JSONException e) {
            // Stored text that does not parse reads as no announcement.
            return null;
        }
    }

    public static class Announcement {
        public boolean enabled;
        /** The oldest version that needs no update. */
        public String minVersion;
        public String title;
        public String content;
    }

    public interface AnnouncementCallback {
        void onLoaded();
    }
}
