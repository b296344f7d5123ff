/*
 * Reports detection from its static flag and a fixed name, and ignores intents. It takes no audio
 * or location role.
 */
package hr.zalritro.arthur.plugins.device;

import android.content.Intent;

import hr.zalritro.arthur.common.plugins.IPluginDevice;

/**
 * A second device module for the tests, detected when a test says so.
 */
public class HondaDevice implements IPluginDevice {
    public static boolean detected;

    public boolean isDetected() { return detected; }
    public String getDeviceName() { return "Honda"; }
    public void sendIntent(Intent intent) { }
    public void handleIntent(Intent intent) { }
}
