package com.mibetia.vapor;

import android.app.Activity;

import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the activities that BaseActivity registers, so one screen can close the others.
 */
public class AppManager {

    private static AppManager instance;

    private final List<Activity> activities = new LinkedList<Activity>();

    public static synchronized AppManager getAppManager() {
        if (instance == null) {
            instance = new AppManager();
        }
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    /**
     * Finishes every added activity except the given one, which stays the only one kept.
     */
    public void finishOtherActivities(Activity activity) {
        for (Activity other : activities) {
            if (other != activity) {
                other.finish();
            }
        }
        activities.clear();
        activities.add(activity);
    }
}
