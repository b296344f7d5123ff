/*
 * Test module for AppAnalytics that appends one line of text to a shared list for each call,
 * starting with a line for its own construction, so a test can check which calls arrived and in
 * what order.
 */
package hr.zalritro.arthur.analytics.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import hr.zalritro.arthur.common.analytics.AppAnalytics;

import java.util.ArrayList;
import java.util.List;

/**
 * An analytics module for the tests, linked in under the name AppAnalyticsCreator looks for. It
 * records what reaches it.
 */
public class FacebookAnalytics implements AppAnalytics {
    /**
     * Static and never cleared in this class, so lines from earlier tests stay unless a test
     * clears the list first.
     */
    public static final List<String> calls = new ArrayList<>();

    public FacebookAnalytics(Context context, String params, Boolean development) {
        // Example: params "id=7" with development true records "new id=7 true"; a null development
        // prints "null".
        calls.add("new " + params + " " + development);
    }

    public void trackEvent(String key) { calls.add("event " + key); }
    public void trackScreen(String key) { calls.add("screen " + key); }
    public void logLevelUp(int level, String character) { calls.add("level " + level + " " + character); }
    public void logEventWithValue(String what, String section, String event, String state, double d, String s) {
        calls.add("value " + what + " " + section + " " + event + " " + state + " " + d + " " + s);
    }
    public void logUiChange(String uiChange, String value, String extra) { calls.add("ui " + uiChange + " " + value + " " + extra); }

    /**
     * Lifecycle lines carry no activity, so only the kind and order of events can be checked.
     */
    public void onActivityCreated(Activity activity) { calls.add("created"); }
    public void onActivityResumed(Activity activity) { calls.add("resumed"); }
    public void onActivityPaused(Activity activity) { calls.add("paused"); }
    public void onActivityDestroyed(Activity activity) { calls.add("destroyed"); }
    public void onActivityStarted(Activity activity) { calls.add("started"); }
    public void onActivityStopped(Activity activity) { calls.add("stopped"); }
    public void registerApplication(Application application) { calls.add("register"); }
    public void unregisterApplication(Application application) { calls.add("unregister"); }
}
