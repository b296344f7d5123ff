/*
 * Pluggable location source: last fix and its time, update requests, an enabled flag and a
 * settable accuracy.
 */
package hr.zalritro.arthur.common.plugins;

import android.location.Location;

/**
 * Interface for location sources
 */
public interface IPluginLocation {
    Location getLastLocation ();
    void requestLocationUpdates ();
    long getLastFixTime ();
    boolean isLocationEnabled ();
    int getAccuracy ();
    void setAccuracy (int accuracy);
}
