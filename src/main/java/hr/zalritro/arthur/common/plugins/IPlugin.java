/*
 * Activity lifecycle callbacks, each taking only the activity, plus registration with the
 * Application. AppClass passes every platform lifecycle event except save-instance-state through
 * Plugins to these methods.
 */
package hr.zalritro.arthur.common.plugins;

import android.app.Activity;
import android.app.Application;

/**
 * Interface for plugins that follow the application and its activities
 */
public interface IPlugin {
    void onActivityCreated (Activity activity);
    void onActivityResumed (Activity activity);
    void onActivityPaused (Activity activity);
    void onActivityDestroyed (Activity activity);
    void onActivityStarted (Activity activity);
    void onActivityStopped (Activity activity);

    void registerApplication (Application application);
    void unregisterApplication (Application application);
}
