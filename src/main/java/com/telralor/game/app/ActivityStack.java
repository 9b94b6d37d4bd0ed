/*
 * Tracks every open activity in the order it was created, kept current by GameApp's lifecycle
 * callbacks, so finishAll can close them all.
 */
package com.telralor.game.app;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's open activities, oldest first, so that quitting can close them all.
 */
public class ActivityStack {
    /**
     * Made eagerly when the class loads.
     */
    private static ActivityStack instance = new ActivityStack();

    private final List<Activity> activities = new ArrayList<Activity>();

    public static ActivityStack getInstance() {
        return instance;
    }

    public void add(Activity activity) {
        activities.add(activity);
    }

    public void remove(Activity activity) {
        activities.remove(activity);
    }

    /**
     * Finishes every open activity.
     */
    public void finishAll() {
        // Loops over a copy so that a remove arriving while it runs cannot disturb the iteration.
        for (Activity activity : new ArrayList<Activity>(activities)) {
            activity.finish();
        }
    }
}
