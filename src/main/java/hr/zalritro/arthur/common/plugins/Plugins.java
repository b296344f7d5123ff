/*
 * Gathers the app's optional modules behind one singleton: lifecycle plugins, a single detected
 * device, an audio backend and a location backend. The constructor loads plugin classes by
 * reflection and picks the first device whose isDetected returns true. It then appends the
 * CarLinks and AppAnalyticsCreator singletons, so one lifecycle call here also reaches car links
 * and analytics. Audio and location calls go to whichever implementation is currently selected,
 * falling back to the null plugins built at construction. Intent handling and the device name go
 * to the detected device and do nothing, or return null, when none was found.
 */
package hr.zalritro.arthur.common.plugins;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.location.Location;

import hr.zalritro.arthur.common.AppLog;
import hr.zalritro.arthur.common.analytics.AppAnalyticsCreator;
import hr.zalritro.arthur.common.carlink.CarLinks;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.List;

/**
 * Plugins collection class
 *
 */
public class Plugins implements IPlugin, IPluginAudio, IPluginLocation {
    private static Plugins instance;
    /**
     * First device whose isDetected returned true, or null when none did; sendIntent, handleIntent
     * and getDeviceName each check for null before use.
     */
    private IPluginDevice device;
    private boolean active;

    /**
     * Receives lifecycle calls in insertion order: loaded plugins, then the detected device if it
     * is also an IPlugin, then CarLinks, then analytics.
     */
    private List<IPlugin> plugins = new ArrayList<IPlugin>();
    private IPluginAudio audio;
    /**
     * Used while no audio plugin has been chosen; audio starts as this object.
     */
    private IPluginAudio defaultAudio = new NullAudioPlugin(this);
    private IPluginLocation location;
    private IPluginLocation defaultLocation = new NullLocationPlugin(this);
    /**
     * Holds the last location plugin passed to setLocationPlugin; hasCustomLocation compares it
     * with defaultLocation, which stays the null plugin.
     */
    private IPluginLocation customLocation;

    private String[] pluginClasses = new String[] {
            "hr.zalritro.arthur.overlay.ScreenOverlayPlugin",
    };

    private String[] deviceClasses = new String[] {
            "hr.zalritro.arthur.plugins.device.ForYouDevice",
            "hr.zalritro.arthur.plugins.device.HondaDevice",
    };

    private Plugins () {
        // The defaults must be assigned before detectDevice, because a detected device that
        // implements the audio or location interface replaces them there; assigning them
        // afterwards would undo that choice.
        audio = defaultAudio;
        location = defaultLocation;
        customLocation = defaultLocation;
        loadPlugins();
        detectDevice();
        // Fetching these singletons here also triggers their own loading: CarLinks tries all its
        // link classes and AppAnalyticsCreator registers its module classes.
        addPlugin(CarLinks.getInstance());
        addPlugin(AppAnalyticsCreator.getInstance());

        loadNuance();
    }

    private IPlugin loadPlugin(String className) {
        IPlugin plugin = null;
        try {
            Class<?> module = Class.forName(className);
            AppLog.info(className + " loaded....");
            Constructor<?> ctor = module.getConstructor();
            // Returns null on any failure so loadPlugins can skip the class; a class that does not
            // implement IPlugin fails this cast and is logged by the last catch.
            plugin = (IPlugin) ctor.newInstance();
        } catch (ClassNotFoundException e) {
            AppLog.info(className + " is not linked in....");
        } catch (NoSuchMethodException e) {
            AppLog.error(className + " no constructor....");
        } catch (Exception e) {
            AppLog.exception(this, "Cannot create ", e);
        }

        return plugin;
    }

    private IPluginDevice loadDevice(String className) {
        IPluginDevice device = null;

        try {
            Class<?> module = Class.forName(className);
            AppLog.info(className + " loaded....");
            Constructor<?> ctor = module.getConstructor();
            device = (IPluginDevice) ctor.newInstance();
        } catch (ClassNotFoundException e) {
            AppLog.info(className + " is not linked in....");
        } catch (NoSuchMethodException e) {
            AppLog.error(className + " no constructor....");
        } catch (Exception e) {
            AppLog.exception(this, "Cannot create ", e);
        }

        return device;
    }

    public static synchronized Plugins getInstance () {
        if (instance == null) {
            instance = new Plugins ();
        }
        return instance;
    }

    private void loadPlugins () {
        for (String classname : pluginClasses) {
            IPlugin plugin = loadPlugin(classname);
            if (plugin != null) {
                AppLog.info(this, "Added plugin: " + classname);
                plugins.add(plugin);
            }
        }
    }

    private void detectDevice () {
        for (String classname : deviceClasses) {
            IPluginDevice candidate = loadDevice(classname);
            if (candidate != null) {
                AppLog.info(this, "Loaded device plugin: " + classname);

                // Only the first detected candidate is used and the loop breaks after it;
                // undetected candidates are dropped after a warning. Example: if the first class
                // is absent and the second is detected, the second becomes device.
                if (candidate.isDetected()) {
                    device = candidate;
                    // A single device object can fill three roles at once: lifecycle plugin, audio
                    // backend and location backend.
                    if (device instanceof IPlugin) plugins.add((IPlugin) device);

                    if (device instanceof IPluginAudio) {
                        AppLog.info(this, "Device plugin " + classname + " is also an audio plugin");
                        setAudioPlugin ((IPluginAudio) device);
                    }

                    if (device instanceof IPluginLocation) {
                        AppLog.info(this, "Device plugin " + classname + " is also an location plugin");
                        setLocationPlugin ((IPluginLocation) device);
                    }
                    break;
                } else {
                    AppLog.warning(this, "Device plugin " + classname + " not detected");
                }
            }
        }
    }

    public void sendIntent (Intent intent) {
        if (device != null) device.sendIntent(intent);
    }

    public void addPlugin (IPlugin plugin) {
        // Duplicates are found with equals through indexOf, so adding an object already in the
        // list has no effect.
        if (plugins.indexOf(plugin) < 0) plugins.add(plugin);
    }

    public void setAudioPlugin (IPluginAudio newaudio) {
        // Replaces both the active and the fallback audio, so after this call the null audio
        // plugin is no longer reachable.
        audio = defaultAudio = newaudio;
    }

    public void setLocationPlugin (IPluginLocation newlocation) {
        // Leaves defaultLocation untouched, so after this call hasCustomLocation returns true for
        // any plugin other than the default one.
        location = customLocation = newlocation;
    }

    //
    // IPlugin methods
    //
    @Override
    public void onActivityCreated (Activity activity) {
        for (IPlugin p : plugins) {
            p.onActivityCreated(activity);
        }
    }

    @Override
    public void onActivityResumed (Activity activity) {
        for (IPlugin p : plugins) {
            p.onActivityResumed(activity);
        }
    }

    @Override
    public void onActivityPaused (Activity activity) {
        for (IPlugin p : plugins) {
            p.onActivityPaused(activity);
        }
    }

    @Override
    public void onActivityDestroyed (Activity activity) {
        for (IPlugin p : plugins) {
            p.onActivityDestroyed(activity);
        }
    }

    @Override
    public void onActivityStarted (Activity activity) {
        for (IPlugin p : plugins) {
            p.onActivityStarted(activity);
        }
    }

    @Override
    public void onActivityStopped (Activity activity) {
        for (IPlugin p : plugins) {
            p.onActivityStopped(activity);
        }
    }

    @Override
    public void registerApplication (Application application) {
        for (IPlugin p : plugins) {
            // CarLinks drops any link whose registration throws; an exception from any other
            // plugin propagates and stops the loop.
            p.registerApplication(application);
        }
    }

    @Override
    public void unregisterApplication (Application application) {
        for (IPlugin p : plugins) {
            p.unregisterApplication(application);
        }
    }

    //
    // IPluginAudio methods
    //
    @Override
    public int getStreamType () {
        // Every audio call goes to audio: the detected device if it implements IPluginAudio, a
        // plugin passed to setAudioPlugin, or otherwise NullAudioPlugin.
        return audio.getStreamType();
    }

    @Override
    public int getAudioFormat() {
        return audio.getAudioFormat();
    }

    @Override
    public int getChannelConfig() {
        return audio.getChannelConfig();
    }

    @Override
    public boolean writeAudio (byte[] buffer, int size, int sampleRate) {
        return audio.writeAudio(buffer, size, sampleRate);
    }

    @Override
    public int getBufferSize () {
        return audio.getBufferSize();
    }

    @Override
    public void startPlayback () {
        audio.startPlayback();
    }

    @Override
    public void stopPlayback () {
        audio.stopPlayback();
    }

    @Override
    public boolean playSound (String path, byte[] data) {
        return audio.playSound(path, data);
    }

    @Override
    public int getFocusPolicy () {
        return audio.getFocusPolicy();
    }

    @Override
    public int getStartDelay () {
        return audio.getStartDelay();
    }

    @Override
    public void release () {
        audio.release();
    }

    //
    // IPluginLocation methods
    //
    @Override
    public Location getLastLocation () {
        // Location calls go to location, chosen the same way as audio and falling back to
        // NullLocationPlugin.
        return location.getLastLocation();
    }

    @Override
    public void requestLocationUpdates () {
        location.requestLocationUpdates();
    }

    @Override
    public long getLastFixTime() {
        return location.getLastFixTime();
    }

    @Override
    public boolean isLocationEnabled () {
        return location.isLocationEnabled();
    }

    @Override
    public int getAccuracy () {
        return location.getAccuracy();
    }

    @Override
    public void setAccuracy (int accuracy) {
        location.setAccuracy(accuracy);
    }

    //
    // Other methods
    //
    public void handleIntent (Intent intent) {
        if (device != null) device.handleIntent(intent);
    }

    public boolean hasCustomLocation () {
        return customLocation != defaultLocation;
    }

    public boolean hasActiveSession () {
        // CarLinks answers through its current link, which is the placeholder when no link is
        // current.
        return active || CarLinks.getInstance().isLinkSessionActive();
    }

    public String getDeviceName () {
        return (device == null) ? null : device.getDeviceName();
    }

    public void loadNuance () {
        try {
            Class<?> module = Class.forName("hr.zalritro.arthur.nuance.Nuance");
            AppLog.info("hr.zalritro.arthur.nuance.Nuance" + " loaded....");
            // The created object is not kept, so anything it does has to happen inside its
            // constructor.
            module.getConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            AppLog.info("hr.zalritro.arthur.nuance.Nuance" + " is not linked in....");
        } catch (NoSuchMethodException e) {
            AppLog.error("hr.zalritro.arthur.nuance.Nuance" + " no constructor....");
        } catch (Exception e) {
            AppLog.exception(this, "Cannot create ", e);
        }
    }
}
