/*
 * Location source with nothing behind it: every query says there is no location, and accuracy is
 * the only value that round-trips.
 */
package hr.zalritro.arthur.common.plugins;

import android.location.Location;

/**
 * The location source while no other is set: it has no location and no fix, and only keeps the
 * accuracy it is given.
 */
public class NullLocationPlugin implements IPluginLocation {
    /**
     * 0 until setAccuracy is called; nothing else here reads or changes it.
     */
    private int accuracy;

    public NullLocationPlugin (Plugins plugins) {
    }

    @Override
    public Location getLastLocation () {
        return null;
    }

    @Override
    public void requestLocationUpdates () {
    }

    @Override
    public long getLastFixTime () {
        // 0 means no fix time, matching the null location.
        return 0;
    }

    @Override
    public boolean isLocationEnabled () {
        return false;
    }

    @Override
    public int getAccuracy () {
        return accuracy;
    }

    @Override
    public void setAccuracy (int accuracy) {
        this.accuracy = accuracy;
    }
}
