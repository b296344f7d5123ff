/*
 * Loads in-car connection modules by reflection into a table keyed by integer id and routes work
 * to them in two ways. Lifecycle, dialog and surface calls fan out to every loaded link. Key
 * events, view handling and feature and state queries go only to currentLink, which starts as a
 * NoCarLink placeholder. Ids double as link types: isLinkActive(id) holds when the current link is
 * the object stored under that id and reports itself active, and the layout, orientation and mode
 * choices are built on that check. The singleton loads all links once, in its constructor.
 */
package hr.zalritro.arthur.common.carlink;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.os.Build;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;

import hr.zalritro.arthur.common.ActivityTracker;
import hr.zalritro.arthur.common.AppLog;
import hr.zalritro.arthur.common.Natives;
import hr.zalritro.arthur.common.plugins.IPlugin;

import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.Map;

/**
 * Class Collection of In Car Systems
 *
 */
public class CarLinks implements IPlugin {
	// Singleton pattern
	private static CarLinks instance;
	
	/**
	 * Placeholder used when no link is current; isCarLinkConnected compares against this exact
	 * object.
	 */
	private ICarLink nullLink = new NoCarLink(this);
	private ICarLink currentLink = nullLink;
	/**
	 * Weak, so holding the last created activity does not keep it alive; onActivityDestroyed
	 * clears it.
	 */
	private WeakReference<Activity> activityRef;
	private final Hashtable<Integer, ICarLink> links = new Hashtable<Integer, ICarLink>();
	/**
	 * links can lose entries when registerApplication fails, while this set keeps every id whose
	 * constructor succeeded, so isLoaded reports load success rather than current membership.
	 */
	private final HashSet<Integer> loadedIds = new HashSet<Integer>();
	
	private CarLinks() {
		registerCarLinks();
	}
	
	public static synchronized CarLinks getInstance () {
		if (instance == null) {
			instance = new CarLinks ();
		}
		return instance;
	}
	
	public static boolean isPrimaryActive () {
		return getInstance().isLinkActive(0);
	}
	
	private void registerCarLinks () {
		// Ids 2 and 4 are tried only when Natives.architecture() returns 2; the other ids depend
		// on the SDK level or are always tried, and any whose class is absent is skipped with an
		// info log.
		if (Natives.architecture() == 2) {
			loadCarLink(2, "hr.zalritro.arthur.weblink.WeblinkCarlink");
		}
		
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			loadCarLink(0, "hr.zalritro.arthur.bosch.BoschCarlink");
		}

		loadCarLink(3, "hr.zalritro.arthur.mirrorlink.MirrorlinkCarlink");

		if (Natives.architecture() == 2) {
			loadCarLink(4, "hr.zalritro.arthur.pioneer.PioneerCarlink");
		}
		
		loadCarLink(1, "hr.zalritro.arthur.harman.HarmanCarlink");

		loadCarLink(5, "hr.zalritro.arthur.nipponseiki.NipponSeikiCarlink");

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            loadCarLink(6, "hr.zalritro.plugins.sdl.SdlPlugin");
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            loadCarLink(7, "hr.zalritro.arthur.mclaren.McLarenPlugin");
        }
        // This is false when the class is absent, when its constructor throws and when the SDK
        // is below 26.
        if (!isLoaded(7)) {
			// Ids 7 and 8 exclude each other: at most one of them ends up loaded, and 8 is
			// attempted only after 7 has been tried.
			loadCarLink(8, "hr.zalritro.arthur.mclaren.McLarenDemoPlugin");
		}
	}

	private void loadCarLink(int id, String className) {
		try {
			Class<?> linkClass = Class.forName(className);
			AppLog.info(className + " loaded....");
			Constructor<?> ctor = linkClass.getConstructor();
			// A class that does not implement ICarLink throws ClassCastException here, which the
			// final catch logs; the id is recorded in links and loadedIds only after this
			// succeeds.
			ICarLink link = (ICarLink) ctor.newInstance();
			links.put(id, link);
			loadedIds.add(id);
		} catch (ClassNotFoundException e) {
			AppLog.info(this, className + " is not linked in....");
		} catch (NoSuchMethodException e) {
			AppLog.error(this, className + " no constructor....");
		} catch (InvocationTargetException e) {
			// InvocationTargetException wraps whatever the link's constructor threw, so its cause
			// carries the useful message.
			AppLog.error(this, "Cannot Create " + className);
			if (e.getCause() != null)
				AppLog.error(this, e.getCause().getMessage());
		} catch (Exception e) {
			AppLog.exception(this, "Cannot Create " + className, e);
		}
	}

	public int dispatchKeyEvent (int keyCode, KeyEvent e) {
		return currentLink.dispatchKeyEvent(keyCode, e);
	}
	
	public int processView (View view) {
		return currentLink.processView(view);
	}
	
	@Override
	public void onActivityCreated(Activity activity) {
		activityRef = new WeakReference<Activity>(activity);
		for(ICarLink link : links.values()) {
			link.onActivityCreated(activity);
		}
		// The tracker is updated after every link has handled creation and resume, but before the
		// links on pause and destroy.
		ActivityTracker.activityCreated(activity);
	}

	@Override
	public void onActivityResumed(Activity activity) {
		for(ICarLink link : links.values()) {
			link.onActivityResumed(activity);
		}
		ActivityTracker.activityResumed(activity);
	}

	@Override
	public void onActivityPaused(Activity activity) {
		ActivityTracker.activityPaused(activity);
		for(ICarLink link : links.values()) {
			if (link != null)
				link.onActivityPaused(activity);
		}
	}
	
	@Override
	public void onActivityDestroyed(Activity activity) {
		ActivityTracker.activityDestroyed(activity);
		for(ICarLink link : links.values()) {
			link.onActivityDestroyed(activity);
		}
		activityRef = null;
	}
	
	@Override
	public void onActivityStarted(Activity activity) {
		for(ICarLink link : links.values()) {
			link.onActivityStarted(activity);
		}
	}

	@Override
	public void onActivityStopped(Activity activity) {
		for(ICarLink link : links.values()) {
			link.onActivityStopped(activity);
		}
	}
	
	@Override
	public void registerApplication(Application application) {
		ArrayList<Integer> toRemove = new ArrayList<Integer>();
		// Failing links are collected and removed after the loop because removing from a Hashtable
		// while iterating its entrySet makes the iterator fail. Catching Throwable also drops a
		// link whose registration throws an Error. Example: with ids 0 and 3 loaded and 3
		// throwing, only 0 stays in links.
		for (Map.Entry<Integer, ICarLink> entry : links.entrySet()) {
			try {
				entry.getValue().registerApplication(application);				
			} catch (Throwable t) {
				AppLog.exception(this, "Exception in registerApplication() - removing car link: " + entry.getKey(), t);
				toRemove.add(entry.getKey());
			}
		}
		
		for (int id : toRemove) {
			links.remove(id);
		}
	}

	@Override
	public void unregisterApplication(Application application) {
		for(ICarLink link : links.values()) {
			link.unregisterApplication(application);
		}
	}

	public void attachDialog(Dialog dlg) {
		for(ICarLink link : links.values()) {
			link.attachDialog(dlg);
		}
	}

	public void attachSurfaceView(SurfaceView surface) {
		for(ICarLink link : links.values()) {
			link.attachSurfaceView(surface);
		}
	}

	public void detachSurfaceView(SurfaceView surface) {
		for(ICarLink link : links.values()) {
			link.detachSurfaceView(surface);
		}
	}

	public void applyToView(boolean visible, View view_) {
		currentLink.applyToView(visible, view_);
	}
	
	public boolean isLoaded (int id) {
		return loadedIds.contains(id); 
	}
	
	public boolean isLinkActive (int linkType) {
		// An id that was never loaded makes links.get return null, which cannot equal the non-null
		// currentLink, so the result is false even while the current link is active.
		return (currentLink == links.get(linkType)) && currentLink.isActive();
	}

	/**
	 * 
	 * @param featureName Feature name
	 * @return Active car link has the specified feature.
	 */
	public boolean hasFeature (String featureName) {
		return currentLink.hasFeature(featureName);
	}

	public void stopActiveLink () {
		if (currentLink.isActive()) {
			currentLink.stop();
		}
	}
	
	public boolean isCarLinkConnected () {
		// Tests identity with the placeholder only and does not call isActive, so any other
		// current link counts as connected even when inactive.
		return currentLink != nullLink;
	}
	
	public boolean isActiveLinkReady () {
		return currentLink.isReady();
	}
	
	public boolean isLinkSessionActive () {
		return currentLink.isSessionActive();
	}

	public int getActiveLinkType () {
		return currentLink.getLinkType();
	}
	
	public void onActivityReady (Activity activity) {
		for (ICarLink link : links.values()) {
			link.onActivityReady(activity);
		}
	}
	
	public boolean requiresCustomLayout() {
		// Starts as true and becomes false only when a link is connected and neither id 1 nor id 4
		// is active. Example: connected with link 3 active gives false; with nothing connected it
		// stays true.
		boolean result = true;
		
		if (isCarLinkConnected()) {
			if (!isLinkActive (1) && !isLinkActive (4)) {
				result = false;
			}
		}
		
		return result;
	}

	public int getOrientation() {
		int result;
		
		// Example: link 0, 7 or 8 active gives 1; link 3 or 4 gives 2; no connected link, or any
		// other connected link, falls back to Natives.lockedOrientation().
		if (!isCarLinkConnected ()) {
			result = Natives.lockedOrientation();
		} else if (this.isLinkActive (0) ||
				   this.isLinkActive (7) ||
				   this.isLinkActive (8)) {
			result = 1;
		} else if (this.isLinkActive (3) ||
				   this.isLinkActive (4)) {
			result = 2;
		} else {
			result = Natives.lockedOrientation();
		}
		
		return result;
	}

	public Collection<? extends String> getLinkNames() {
		ArrayList<String> list = new ArrayList<String>();
		
		// Names follow the Hashtable's iteration order, not id order, and links with a null or
		// empty name are left out.
		for (ICarLink link : links.values()) {
			String name = link.getName();
			
			if ((name != null) && (name.length() != 0)) {
				list.add (name);
			}
		}
		
		return list;
	}
	
	public int[] getSupportedModes() {
		int[] result;
		
		// Both arrays hold the same three values; only the order changes, with 2 first when link
		// 0, 4 or 2 is active.
		if (isLinkActive(0) ||
			isLinkActive(4) ||
			isLinkActive(2)) {
			result = new int[] { 2, 1, 3 };
		} else {
			result = new int[] { 1, 2, 3 };
		}
		
		return result;
	}
}
