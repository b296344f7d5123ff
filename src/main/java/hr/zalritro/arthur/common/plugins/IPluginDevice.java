package hr.zalritro.arthur.common.plugins;

import android.content.Intent;

/**
 * Interface for Device plugins. Plugins creates implementations by a public no-argument
 * constructor and keeps only the first detected one.
 */
public interface IPluginDevice {
    void sendIntent (Intent intent);
    boolean isDetected ();
    String getDeviceName ();

    void handleIntent (Intent intent);
}
