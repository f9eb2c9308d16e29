/*
 * Keeps the Application in a static field set by onCreate, plus a list that screens grow on
 * creation and shrink on destruction.
 */
package com.veldedex.cricketwallpapers;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's Application. It keeps the activities that are open, so that a screen can tell
 * whether another one lies beneath it.
 */
public class App extends Application {

    private static App instance;
    private final List<Activity> activities = new ArrayList<>();

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Drops the newest entry, not the closing activity; on an empty list the index is -1 and
     * remove throws.
     */
    public void removeActivity() {
        activities.remove(activities.size() - 1);
    }

    public int getActivityCount() {
        return activities.size();
    }
}
