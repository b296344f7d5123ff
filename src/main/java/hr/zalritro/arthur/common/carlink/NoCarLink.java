/*
 * Null object for ICarLink and IPlugin: every void call does nothing and every query gives the
 * same fixed answer, so code holding it needs no null check on the link itself. It keeps no state,
 * so it behaves the same however often and in whatever order it is called.
 */
package hr.zalritro.arthur.common.carlink;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;

/**
 * The link while no car system is connected: not active, ready or in session, no features, link
 * type -1, no name, and it handles no key event or view.
 *
 */
public class NoCarLink implements ICarLink {

	/**
	 * The CarLinks argument is ignored.
	 */
	public NoCarLink(CarLinks carLinks) {
	}

	@Override
	public int dispatchKeyEvent(int keyCode, KeyEvent e) {
		// 0 is the not-handled answer that ICarLink documents for key events and views alike.
		return 0;
	}

	@Override
	public int processView(View view) {
		return 0;
	}

	@Override
	public void applyToView(boolean visible, View view) {
	}

	@Override
	public void attachDialog(Dialog dlg) {
	}

	@Override
	public void attachSurfaceView(SurfaceView surface) {
	}

	@Override
	public void detachSurfaceView(SurfaceView surface) {
	}

	@Override
	public void onActivityReady(Activity activity) {
	}

	@Override
	public boolean isActive() {
		return false;
	}

	@Override
	public boolean isReady() {
		return false;
	}

	@Override
	public boolean isSessionActive() {
		return false;
	}

	@Override
	public boolean hasFeature(String featureName) {
		return false;
	}

	@Override
	public void stop() {
	}

	@Override
	public int getLinkType() {
		return -1;
	}

	@Override
	public String getName() {
		// Null, not an empty string, so anything that prints or compares the name must allow for
		// null.
		return null;
	}

	/**
	 * The lifecycle and registration calls from IPlugin are all ignored as well.
	 */
	@Override
	public void onActivityCreated(Activity activity) {
	}

	@Override
	public void onActivityResumed(Activity activity) {
	}

	@Override
	public void onActivityPaused(Activity activity) {
	}

	@Override
	public void onActivityDestroyed(Activity activity) {
	}

	@Override
	public void onActivityStarted(Activity activity) {
	}

	@Override
	public void onActivityStopped(Activity activity) {
	}

	@Override
	public void registerApplication(Application application) {
	}

	@Override
	public void unregisterApplication(Application application) {
	}
}
