/*
 * Keeps a registry of analytics module classes found on the classpath by reflection and forwards
 * every analytics and lifecycle call to the modules created from that registry. getInstance builds
 * the single instance and registers the ids "facebook" and "google". Each id is registered only if
 * its class is present and has the expected public constructor. addAnalytics must then be called
 * for each id to create a module; until then every forwarded call does nothing. Modules receive
 * calls in the order they were added.
 */
package hr.zalritro.arthur.common.analytics;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import hr.zalritro.arthur.common.AppLog;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;

/**
 * Factory for loading analytics modules
 *
 */
public class AppAnalyticsCreator implements AppAnalytics {
	// Singleton class pattern
	private static AppAnalyticsCreator instance;
	
	/**
	 * Maps a module id to its reflective constructor; an id is present only when registerAnalytics
	 * found both the class and the constructor, which is what isAvailable checks.
	 */
	private Hashtable<String, Constructor<AppAnalytics>> constructors = new Hashtable<String, Constructor<AppAnalytics>> ();
	/**
	 * Modules actually created by addAnalytics, in creation order; every forwarding method walks
	 * this list, and an exception thrown by one module stops the loop before the later ones.
	 */
	private List<AppAnalytics> analytics = new ArrayList<AppAnalytics>();

	public static synchronized AppAnalyticsCreator getInstance () {
		if (instance == null) {
			instance = new AppAnalyticsCreator();
			instance.registerAnalytics("facebook", "hr.zalritro.arthur.analytics.facebook.FacebookAnalytics");
			instance.registerAnalytics("google", "hr.zalritro.arthur.analytics.firebase.AppFirebaseAnalytics");
		}
		return instance;
	}

	@SuppressWarnings("unchecked")
	private void registerAnalytics (String id, String classname) {
		try {
			Class<?> module = Class.forName(classname);
			AppLog.info(classname+" loaded....");
			// getConstructor matches only a public constructor with exactly (Context, String,
			// Boolean); a class taking a primitive boolean ends in the NoSuchMethodException
			// branch. The cast is not checked here, only when the result of newInstance is
			// assigned in addAnalytics.
			Constructor<AppAnalytics> ctor = (Constructor<AppAnalytics>) module.getConstructor(Context.class, String.class, Boolean.class);
			constructors.put(id, ctor);
		} catch (ClassNotFoundException e) {
			AppLog.info(classname+" is not linked in....");
		} catch (NoSuchMethodException e) {
			AppLog.error(classname+" no constructor....");
		}
	}

	@Override
	public void trackEvent(String key) {
		for (AppAnalytics a : analytics) {
			a.trackEvent(key);
		}
	}

	@Override
	public void trackScreen(String key) {
		for (AppAnalytics a : analytics) {
			a.trackScreen(key);
		}
	}

	@Override
	public void logLevelUp(int level, String character) {
		for (AppAnalytics a : analytics) {
			a.logLevelUp(level, character);
		}
	}

	public boolean isAvailable (String moduleName) {
		return constructors.containsKey(moduleName);
	}

	public void addAnalytics (String id, Context ctx, String params, boolean development) {
		// An id that was never registered, because its class was absent or lacked the constructor,
		// is ignored without a log entry; calling again with an id already added creates a second
		// module that also receives every event.
		if (!constructors.containsKey(id)) return;

		try {
			// The development flag is boxed to Boolean to match the constructor; an exception from
			// the module constructor, or a class that is not an AppAnalytics, lands in the catch
			// below and nothing is added.
			AppAnalytics newmod = constructors.get(id).newInstance(ctx, params, development);
			analytics.add(newmod);
		} catch (Exception e) {
			AppLog.exception(this, "Cannot create " + id + " analytics", e);
		}
	}

	@Override
	public void onActivityPaused(Activity activity) {
		for (AppAnalytics a : analytics) {
			a.onActivityPaused(activity);
		}
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
		for (AppAnalytics a : analytics) {
			a.onActivityDestroyed(activity);
		}
	}

	@Override
	public void onActivityStarted(Activity activity) {
		for (AppAnalytics a : analytics) {
			a.onActivityStarted(activity);
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		for (AppAnalytics a : analytics) {
			a.onActivityStopped(activity);
		}
	}

	@Override
	public void registerApplication(Application application) {
		for (AppAnalytics a : analytics) {
			a.registerApplication(application);
		}
	}

	@Override
	public void unregisterApplication(Application application) {
		for (AppAnalytics a : analytics) {
			a.unregisterApplication(application);
		}
	}

	@Override
	public void onActivityCreated(Activity activity) {
		for (AppAnalytics a : analytics) {
			a.onActivityCreated(activity);
		}
	}

	@Override
	public void onActivityResumed(Activity activity) {
		for (AppAnalytics a : analytics) {
			a.onActivityResumed(activity);
		}
	}

	@Override
	public void logEventWithValue(String what, String section, String event, String state, double d, String s) {
		for (AppAnalytics a : analytics ) {
			a.logEventWithValue(what, section, event, state, d, s);
		}
	}

	@Override
	public void logUiChange(String uiChange, String value, String extra) {
		for (AppAnalytics a : analytics ) {
			a.logUiChange(uiChange, value, extra);
		}
	}

}
