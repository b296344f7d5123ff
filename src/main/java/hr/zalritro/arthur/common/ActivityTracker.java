/*
 * Tracks, per display, the activity that was created or resumed there last. The activities sit in
 * a static map of weak references guarded by the class lock. Lifecycle calls update the map,
 * getContext reads it, and addView puts a view into the content of whatever activity getContext
 * returns.
 */
package hr.zalritro.arthur.common;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Keeps the current activity of each display. Weak references, so a finished activity is not
 * kept alive here.
 */
public class ActivityTracker {
    /**
     * Keyed by display id, so each display keeps its own activity; an entry whose activity was
     * collected reads back as null.
     */
    private static final HashMap<Long, WeakReference<Activity>> activities = new HashMap<>();

    private static long displayOf(Activity activity) {
        return activity.getWindowManager().getDefaultDisplay().getDisplayId();
    }

    private static synchronized void setCurrent(Activity activity) {
        activities.put(displayOf(activity), new WeakReference<>(activity));
    }

    public static void activityCreated(Activity activity) {
        setCurrent(activity);
    }

    public static void activityResumed(Activity activity) {
        setCurrent(activity);
    }

    /**
     * A paused activity stays the current one of its display until another one comes up or it is
     * destroyed.
     */
    public static void activityPaused(Activity activity) {
    }

    public static synchronized void activityDestroyed(Activity activity) {
        long displayId = displayOf(activity);
        // Removes the entry only while it still points at this activity: if A and then B resumed
        // on display 0, destroying A leaves B in place.
        if (getContext(displayId) == activity) activities.remove(displayId);
    }

    /**
     * Returns null when the display has no activity.
     */
    public static synchronized Context getContext(long displayId) {
        WeakReference<Activity> ref = activities.get(displayId);
        return ref == null ? null : ref.get();
    }

    public static void addView(long displayId, View view, ViewGroup.LayoutParams params) {
        ((Activity) getContext(displayId)).addContentView(view, params);
    }
}
