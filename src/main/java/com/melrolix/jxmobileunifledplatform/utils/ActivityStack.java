/*
 * Process-wide registry of activities keyed by a caller-chosen name, letting all registered
 * activities be finished in one call.
 */
package com.melrolix.jxmobileunifledplatform.utils;

import android.app.Activity;

import java.util.HashMap;

/**
 * Activity栈
 */

public class ActivityStack {

    private static ActivityStack instance;

    /**
     * Registering under an existing key replaces the earlier activity, which finishAll then no
     * longer reaches.
     */
    private HashMap<String, Activity> activities;

    public ActivityStack() {
        activities = new HashMap<>();
    }

    /**
     * 获取实例
     *
     * @return 本类实例
     */
    public static synchronized ActivityStack getInstance() {
        if (instance == null) {
            instance = new ActivityStack();
        }

        return instance;
    }

    public void addActivity(String activityClass, Activity activity) {
        activities.put(activityClass, activity);
    }

    /**
     * Finishes each entry not already finishing; entries stay in the map after this call.
     */
    public void finishAll() {
        Activity activity;

        for (String activityName : activities.keySet()) {
            activity = activities.get(activityName);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
