/*
 * Sets up process-wide state when the process starts. onCreate records the single instance that
 * every static helper below reads, the device id, and the two server addresses for HttpRequest2.
 * It also registers a lifecycle hook that adds each created activity to ActivityStack and drops it
 * when destroyed. Because every static method dereferences instance, none may run before onCreate,
 * and LocalStore and SplashSettings depend on that too. quit and exitApp rely on that activity
 * stack and on the launcher screen to close the app, and the offline switch is kept through
 * LocalStore so it survives restarts.
 */
package com.telralor.game;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.provider.Settings;

import com.telralor.game.app.ActivityStack;
import com.telralor.game.launch.LaunchActivity;
import com.telralor.game.launch.welcome.SplashSettings;
import com.telralor.game.net.HttpRequest2;
import com.telralor.game.wakuang.R;

import java.io.File;

/**
 * The application: points the server calls at the server named by the string resource server_url,
 * and gives the app's context to the parts that keep data.
 */
public class GameApp extends Application {
    /**
     * The device's id, sent with the login; "" when the device has none.
     */
    public static String deviceId = "";

    /**
     * Set once in onCreate; null before it.
     */
    private static GameApp instance;

    private final SplashSettings launchSettings = new SplashSettings();
    /**
     * Set by quit and never cleared here, so it stays true for the rest of the process.
     */
    private boolean quitting;
    private Activity launchActivity;
    private Intent launchIntent;

    public static GameApp getInstance() {
        return instance;
    }

    /**
     * The versionName of this package; "" when the package manager cannot find it.
     */
    public static String getVersionName(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /**
     * A debuggable build: the test builds that show the online-mode switch.
     */
    public static boolean isDebug() {
        // Tests the debuggable bit of the flags mask; a build without that bit gives false.
        return (instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }

    public static boolean isOfflineMode() {
        // Only the stored text "1" counts as offline; an absent value or "0" gives false, so a
        // fresh install starts online.
        return "1".equals(LocalStore.get("offline_mode"));
    }

    public static void setOfflineMode(boolean offline) {
        LocalStore.put("offline_mode", offline ? "1" : "0");
    }

    /**
     * Starts the app anew from its launcher screen.
     */
    public static void restartApp(Activity activity) {
        Intent launch = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
        // NEW_TASK with CLEAR_TASK drops every activity of the task before the launcher screen
        // starts, so the app restarts from an empty stack.
        activity.startActivity(launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        activity.finish();
    }

    /**
     * The folders the app may empty: the cache, the data kept beside it and the temporary files;
     * with a name, that file or folder inside.
     */
    public static String getCachePath(String name) {
        // With a null or empty name, File resolves to the folder itself: getCachePath(null) gives
        // the cache folder's path with no trailing separator, unlike getAppDirPath.
        return new File(instance.getCacheDir(), name == null ? "" : name).getPath();
    }

    public static String getDataPath(String name) {
        // getDir makes the private folder when it is missing.
        return new File(instance.getDir("data", MODE_PRIVATE), name == null ? "" : name).getPath();
    }

    /**
     * A folder of the app's files, made when missing, ending with a separator; with a name, that
     * file inside.
     */
    public static String getAppDirPath(String folder, String name) {
        File dir = new File(instance.getFilesDir(), folder);
        dir.mkdirs();
        // Example: getAppDirPath("img", "a.png") gives the files folder, then img, then a.png;
        // with a null name the path ends in a separator.
        return dir.getPath() + File.separator + (name == null ? "" : name);
    }

    public static String getTempPath(String name) {
        return new File(instance.getDir("temp", MODE_PRIVATE), name == null ? "" : name).getPath();
    }

    public static GameApp from(Activity activity) {
        // Holds only for an activity of this app's process, whose application is this class.
        return (GameApp) activity.getApplication();
    }

    /**
     * The launcher screen that started this run and its intent; null when it has closed.
     */
    public void setLaunchActivity(Activity activity, Intent intent) {
        launchActivity = activity;
        launchIntent = intent;
    }

    public static SplashSettings getLaunchSettings() {
        return instance.launchSettings;
    }

    /**
     * Each start through the launcher shows the splash, or the guide on the first start.
     */
    public static void prepareLaunch() {
        // A flag in memory only, so it is lost when the process ends.
        instance.launchSettings.setWelcomePending(true);
    }

    /**
     * The launcher handles every new intent it gets.
     */
    public static boolean shouldIgnoreNewIntent() {
        return false;
    }

    public static boolean isQuitting() {
        return instance.quitting;
    }

    /**
     * Closes every screen of the app.
     */
    public static void quit() {
        instance.quitting = true;
        // ActivityStack finishes each open activity, and each one is later removed through the
        // destroy callback registered in onCreate.
        ActivityStack.getInstance().finishAll();
    }

    /**
     * Leaves the app through the launcher screen, which closes the app.
     */
    public static void exitApp(Activity activity) {
        // CLEAR_TOP closes the screens above an open LaunchActivity and hands it EXTRA_QUIT; with
        // none open, a new one starts in a new task.
        activity.startActivity(new Intent(activity, LaunchActivity.class).putExtra(LaunchActivity.EXTRA_QUIT, true)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP));
    }

    /**
     * Whether this build leaves the market tab out of the main screen (the bool resource
     * market_hidden).
     */
    public static boolean isMarketHidden() {
        return instance.getResources().getBoolean(R.bool.market_hidden);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Must come first: LocalStore and every static helper read instance.
        instance = this;
        String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
        // ANDROID_ID can be null on some devices, so "" is kept instead and deviceId is never
        // null.
        deviceId = androidId == null ? "" : androidId;
        // Every later request builds on these addresses, so they are set before any activity
        // starts.
        HttpRequest2.baseUrl = getString(R.string.server_url);
        HttpRequest2.STATIC_HOST = getString(R.string.static_url);
        // Only create and destroy do anything here: they keep ActivityStack in step with the open
        // activities, which finishAll needs.
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                ActivityStack.getInstance().add(activity);
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                ActivityStack.getInstance().remove(activity);
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }
}
