/*
 * Keeps the application context once the process starts, registers the Plugins singleton with the
 * application, and then subscribes to the platform's activity lifecycle callbacks. Each callback
 * goes straight on to Plugins, except save-instance-state. The saved bundle of onActivityCreated
 * is dropped, since the plugin calls take only the activity.
 */
package hr.zalritro.arthur.common;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import hr.zalritro.arthur.common.plugins.Plugins;

/**
 * The application, named in the manifest. It keeps the application context for
 * getAppContext(), registers Plugins with the application and hands every activity's lifecycle
 * on to Plugins.
 */
public class AppClass extends Application implements Application.ActivityLifecycleCallbacks {
    /**
     * Null until onCreate runs; it is set before Plugins registers, so getAppContext already
     * answers during that registration.
     */
    private static Context appContext;

    public static Context getAppContext() {
        return appContext;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        Plugins.getInstance().registerApplication(this);
        // Subscribing after registration means Plugins is registered before any activity event
        // reaches it through here.
        registerActivityLifecycleCallbacks(this);
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        Plugins.getInstance().onActivityCreated(activity);
    }

    @Override
    public void onActivityStarted(Activity activity) {
        Plugins.getInstance().onActivityStarted(activity);
    }

    @Override
    public void onActivityResumed(Activity activity) {
        Plugins.getInstance().onActivityResumed(activity);
    }

    @Override
    public void onActivityPaused(Activity activity) {
        Plugins.getInstance().onActivityPaused(activity);
    }

    @Override
    public void onActivityStopped(Activity activity) {
        Plugins.getInstance().onActivityStopped(activity);
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
        Plugins.getInstance().onActivityDestroyed(activity);
    }
}
