package hr.zalritro.arthur.common.plugins;

import android.content.Intent;

/**
 * Interface for Device plugins
 */
public interface IPluginDevice {
    /**
     * Plugins creates implementations by a public no-argument constructor and keeps only the first
     * detected one.
     */
    void sendIntent (Intent intent);
    boolean isDetected ();
    String getDeviceName ();

    void handleIntent (Intent intent);
}
