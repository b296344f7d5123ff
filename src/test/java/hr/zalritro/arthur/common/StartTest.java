/*
 * Checks that the running application is an AppClass returned by AppClass.getAppContext. It also
 * checks that creating an activity registers it with ActivityTracker under its default display's
 * id.
 */
package hr.zalritro.arthur.common;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void activityCreationReachesActivityTrackerThroughAppClass() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof AppClass);
        assertSame(RuntimeEnvironment.getApplication(), AppClass.getAppContext());

        // Only create is run, so the tracker must learn of the activity at creation.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        long display = activity.getWindowManager().getDefaultDisplay().getDisplayId();

        assertSame(activity, ActivityTracker.getContext(display));
    }
}
