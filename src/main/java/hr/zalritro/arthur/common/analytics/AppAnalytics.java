/*
 * The analytics calls the app can make, on top of IPlugin's lifecycle and registration callbacks,
 * so one module receives both event logging and activity events.
 */
package hr.zalritro.arthur.common.analytics;

import hr.zalritro.arthur.common.plugins.IPlugin;

/**
 * Interface for analytics modules
 *
 */
public interface AppAnalytics extends IPlugin {
	void trackEvent(String key);
	void trackScreen(String key);
	void logLevelUp(int level, String character);
	void logEventWithValue(String what, String section, String event, String state, double d, String s);
	void logUiChange(String uiChange, String value, String extra);
}
