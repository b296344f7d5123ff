/*
 * Checks that AppAnalyticsCreator forwards each tracking call and each activity lifecycle step, in
 * order, to an added analytics module. The module used here records every call in a static list
 * that the test compares. That list, the AppAnalyticsCreator singleton and the Plugins singleton
 * are all static, so freshAnalytics clears them before and after each test.
 */
package hr.zalritro.arthur.common.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;

import hr.zalritro.arthur.analytics.facebook.FacebookAnalytics;
import hr.zalritro.arthur.common.plugins.Plugins;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class AppAnalyticsCreatorTest {
    @Before
    @After
    public void freshAnalytics() {
        FacebookAnalytics.calls.clear();
        ReflectionHelpers.setStaticField(AppAnalyticsCreator.class, "instance", null);
        ReflectionHelpers.setStaticField(Plugins.class, "instance", null);
    }

    @Test
    public void addedModuleGetsEveryEventAndLifecycleCall() {
        Application app = RuntimeEnvironment.getApplication();
        AppAnalyticsCreator analytics = AppAnalyticsCreator.getInstance();
        // isAvailable is true for the module linked into the tests and false for another name.
        // Adding an unknown name is expected to have no effect, since nothing for it appears in
        // the list.
        assertTrue(analytics.isAvailable("facebook"));
        assertFalse(analytics.isAvailable("google"));

        analytics.addAnalytics("facebook", app, "key", true);
        analytics.addAnalytics("unknown", app, "key", true);
        analytics.trackEvent("start");
        analytics.trackScreen("map");
        analytics.logLevelUp(2, "driver");
        analytics.logEventWithValue("route", "nav", "done", "ok", 1.5, "km");
        analytics.logUiChange("theme", "dark", "auto");
        // Building the activity is expected to reach the module as created, started and resumed
        // after the earlier calls, although the test registers nothing itself.
        Robolectric.buildActivity(Activity.class).setup();

        assertEquals(Arrays.asList("new key true", "event start", "screen map", "level 2 driver",
                "value route nav done ok 1.5 km", "ui theme dark auto", "created", "started", "resumed"),
                FacebookAnalytics.calls);
    }
}
