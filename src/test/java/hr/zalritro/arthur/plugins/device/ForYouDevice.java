/*
 * One object fills the device, location and lifecycle roles, and through NullAudioPlugin also the
 * audio role, so Plugins can send all four to it. Its answers are fixed, except that accuracy is
 * stored. The static detected flag and calls list are shared by every instance, and tests must
 * reset them.
 */
package hr.zalritro.arthur.plugins.device;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.media.AudioManager;

import hr.zalritro.arthur.common.plugins.IPlugin;
import hr.zalritro.arthur.common.plugins.IPluginDevice;
import hr.zalritro.arthur.common.plugins.IPluginLocation;
import hr.zalritro.arthur.common.plugins.NullAudioPlugin;

import java.util.ArrayList;
import java.util.List;

/**
 * A device module for the tests, linked in under the name Plugins looks for: detected when a test
 * says so, and an audio and location plugin too. It records what reaches it.
 */
public class ForYouDevice extends NullAudioPlugin implements IPluginDevice, IPlugin, IPluginLocation {
    /**
     * The flag is static because the tests never hold the instance Plugins uses, so they set it
     * before Plugins.getInstance.
     */
    public static boolean detected;
    /**
     * Entries are appended in call order and never removed here, so each test clears the list
     * before comparing it.
     */
    public static final List<String> calls = new ArrayList<>();
    private int accuracy;

    public ForYouDevice() {
        // The constructor passes null to NullAudioPlugin, whereas the tests pass the Plugins
        // instance when they build one.
        super(null);
    }

    public boolean isDetected() { return detected; }
    public String getDeviceName() { return "ForYou"; }
    public void sendIntent(Intent intent) { calls.add("send " + intent.getAction()); }
    public void handleIntent(Intent intent) { calls.add("handle " + intent.getAction()); }

    @Override
    public int getStreamType() { return AudioManager.STREAM_NOTIFICATION; }
    @Override
    public boolean writeAudio(byte[] buffer, int size, int sampleRate) { return true; }
    @Override
    public int getFocusPolicy() { return 0; }

    public Location getLastLocation() { return new Location("ForYou"); }
    public void requestLocationUpdates() { calls.add("updates"); }
    public long getLastFixTime() { return 1000; }
    public boolean isLocationEnabled() { return true; }
    /**
     * Returning one more than the stored value shows that the setter reached this object: setting
     * 3 reads back 4.
     */
    public int getAccuracy() { return accuracy + 1; }
    public void setAccuracy(int accuracy) { this.accuracy = accuracy; }

    public void onActivityCreated(Activity activity) { calls.add("created"); }
    public void onActivityResumed(Activity activity) { calls.add("resumed"); }
    public void onActivityPaused(Activity activity) { calls.add("paused"); }
    public void onActivityDestroyed(Activity activity) { calls.add("destroyed"); }
    public void onActivityStarted(Activity activity) { calls.add("started"); }
    public void onActivityStopped(Activity activity) { calls.add("stopped"); }
    /**
     * firstDetectedDeviceWins checks that this entry is absent when the device is not detected.
     */
    public void registerApplication(Application application) { calls.add("register"); }
    public void unregisterApplication(Application application) { calls.add("unregister"); }
}
