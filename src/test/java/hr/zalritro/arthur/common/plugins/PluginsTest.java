/*
 * Checks the Plugins singleton. It picks a detected device module and uses that module as the
 * audio, location and lifecycle plugin, falling back to null plugins when no device is detected.
 * The two test device classes report detection through static flags. noDevice clears those flags,
 * the recording list and the singleton before and after each test, because Plugins keeps the
 * device it chose when the instance was built.
 */
package hr.zalritro.arthur.common.plugins;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.media.AudioFormat;
import android.media.AudioManager;

import hr.zalritro.arthur.plugins.device.ForYouDevice;
import hr.zalritro.arthur.plugins.device.HondaDevice;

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
public class PluginsTest {
    @Before
    @After
    public void noDevice() {
        ForYouDevice.detected = false;
        HondaDevice.detected = false;
        ForYouDevice.calls.clear();
        ReflectionHelpers.setStaticField(Plugins.class, "instance", null);
    }

    @Test
    public void withoutDeviceTheNullPluginsAnswer() {
        Plugins plugins = Plugins.getInstance();

        // Without a device these are the null plugins' answers: writeAudio and playSound report
        // failure, and further down there is no location or device name.
        assertEquals(AudioManager.STREAM_MUSIC, plugins.getStreamType());
        assertEquals(AudioFormat.ENCODING_PCM_16BIT, plugins.getAudioFormat());
        assertEquals(AudioFormat.CHANNEL_OUT_MONO, plugins.getChannelConfig());
        assertEquals(1, plugins.getFocusPolicy());
        assertEquals(0, plugins.getStartDelay());
        assertFalse(plugins.writeAudio(new byte[4], 4, 16000));
        assertFalse(plugins.playSound("beep.wav", null));

        assertNull(plugins.getLastLocation());
        // The null location plugin returns the stored accuracy unchanged, unlike the device
        // module, which adds one.
        plugins.setAccuracy(3);
        assertEquals(3, plugins.getAccuracy());
        assertFalse(plugins.hasCustomLocation());

        assertNull(plugins.getDeviceName());
        // With no device, sendIntent is dropped, so nothing reaches the recording device's list.
        plugins.sendIntent(new Intent("dropped"));
        assertTrue(ForYouDevice.calls.isEmpty());
    }

    @Test
    public void detectedDeviceServesEveryRoleUntilRerouted() {
        // The flag must be set before getInstance, because the choice is fixed once the singleton
        // exists.
        ForYouDevice.detected = true;
        Plugins plugins = Plugins.getInstance();

        // The activity's create, start and resume steps reach the device ahead of the intents and
        // the location request, in the order the list shows.
        Robolectric.buildActivity(Activity.class).setup();
        plugins.sendIntent(new Intent("out"));
        plugins.handleIntent(new Intent("in"));
        plugins.requestLocationUpdates();
        assertEquals(Arrays.asList("created", "started", "resumed", "send out", "handle in", "updates"), ForYouDevice.calls);

        assertEquals("ForYou", plugins.getDeviceName());
        assertEquals(AudioManager.STREAM_NOTIFICATION, plugins.getStreamType());
        assertTrue(plugins.writeAudio(new byte[4], 4, 16000));
        assertEquals(0, plugins.getFocusPolicy());
        assertEquals("ForYou", plugins.getLastLocation().getProvider());
        // An accuracy of 3 goes through the device's setter, and its getter adds one to give 4,
        // which shows the device serves as the location plugin.
        plugins.setAccuracy(3);
        assertEquals(4, plugins.getAccuracy());
        assertTrue(plugins.hasCustomLocation());

        // Setting null plugins moves audio and location away from the device, so the stream type
        // goes back to music and there is no last location.
        plugins.setAudioPlugin(new NullAudioPlugin(plugins));
        plugins.setLocationPlugin(new NullLocationPlugin(plugins));
        assertEquals(AudioManager.STREAM_MUSIC, plugins.getStreamType());
        assertNull(plugins.getLastLocation());
    }

    @Test
    public void firstDetectedDeviceWins() {
        // Only the second device is detected. It supplies the name but not the audio role, so the
        // stream type stays music, and the recording device receives no register call.
        HondaDevice.detected = true;
        Plugins plugins = Plugins.getInstance();
        plugins.registerApplication(RuntimeEnvironment.getApplication());
        assertEquals("Honda", plugins.getDeviceName());
        assertTrue(ForYouDevice.calls.isEmpty());
        assertEquals(AudioManager.STREAM_MUSIC, plugins.getStreamType());

        // With both devices detected, a fresh singleton picks the recording device, so that module
        // is tried first. The reset is needed because the old instance keeps its first choice.
        ForYouDevice.detected = true;
        ReflectionHelpers.setStaticField(Plugins.class, "instance", null);
        assertEquals("ForYou", Plugins.getInstance().getDeviceName());
    }
}
