/*
 * Checks CarLinks, a singleton over the car link modules it loads. With no links it answers
 * through a null link. With architecture 2 it loads the recording link, drops the link whose
 * registration throws, and passes lifecycle calls on. freshLinks resets the native architecture,
 * the recording list and both the CarLinks and Plugins singletons before and after each test,
 * since all are static.
 */
package hr.zalritro.arthur.common.carlink;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.KeyEvent;

import hr.zalritro.arthur.common.ActivityTracker;
import hr.zalritro.arthur.common.Natives;
import hr.zalritro.arthur.common.plugins.Plugins;
import hr.zalritro.arthur.weblink.WeblinkCarlink;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CarLinksTest {
    @Before
    @After
    public void freshLinks() {
        Natives.setArchitecture(0);
        WeblinkCarlink.calls.clear();
        ReflectionHelpers.setStaticField(CarLinks.class, "instance", null);
        ReflectionHelpers.setStaticField(Plugins.class, "instance", null);
    }

    @Test
    public void withoutLinksTheNullLinkAnswers() {
        // With no active link, the orientation locked in Natives is expected back from
        // getOrientation.
        Natives.setLockedOrientation(2);
        CarLinks links = CarLinks.getInstance();

        assertFalse(links.isCarLinkConnected());
        assertEquals(-1, links.getActiveLinkType());
        assertEquals(2, links.getOrientation());
        assertTrue(links.requiresCustomLayout());
        assertArrayEquals(new int[] {1, 2, 3}, links.getSupportedModes());
        assertTrue(links.getLinkNames().isEmpty());
        // With no link the key event is not consumed, giving 0, and nothing is loaded for id 2.
        assertEquals(0, links.dispatchKeyEvent(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        assertFalse(links.hasFeature("x"));
        assertFalse(links.isLoaded(2));
    }

    @Test
    public void linkedInLinksFollowTheLifecycleAndAFailingOneIsDropped() {
        // Links 2 and 4 load only on architecture 2; link 4 fails to register.
        Natives.setArchitecture(2);
        // Plugins is registered with the application before CarLinks.getInstance. The loaded names
        // are then expected to hold only the recording link's name.
        Plugins.getInstance().registerApplication(RuntimeEnvironment.getApplication());
        CarLinks links = CarLinks.getInstance();

        assertTrue(links.isLoaded(2));
        assertEquals(Collections.singletonList("Weblink"), new ArrayList<>(links.getLinkNames()));

        // Creating an activity reaches the link only as "created", and ActivityTracker maps
        // display 0 to that activity.
        Activity activity = Robolectric.buildActivity(Activity.class).create().get();
        assertEquals(Collections.singletonList("created"), WeblinkCarlink.calls);
        assertSame(activity, ActivityTracker.getContext(0));
    }
}
