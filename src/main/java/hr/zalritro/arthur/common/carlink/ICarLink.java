/*
 * Contract for an in-car link plugin. It may take over key events and views, attach dialogs and
 * surface views, and report its state, features, type and name. NoCarLink fulfils it when no car
 * system is connected.
 */
package hr.zalritro.arthur.common.carlink;

import android.app.Activity;
import android.app.Dialog;
import android.view.KeyEvent;
import android.view.SurfaceView;
import android.view.View;

import hr.zalritro.arthur.common.plugins.IPlugin;

/**
 * Interface for In Car Systems
 *
 */
public interface ICarLink extends IPlugin {
	/**
	 * @return 0 when the link does not handle the event.
	 */
	int dispatchKeyEvent(int keyCode, KeyEvent e);
	/**
	 * @return 0 when the link does not handle the view.
	 */
	int processView(View view);
	void applyToView(boolean visible, View view);
	void attachDialog(Dialog dlg);
	void attachSurfaceView(SurfaceView surface);
	/**
	 * Counterpart to attachSurfaceView for the same surface.
	 */
	void detachSurfaceView(SurfaceView surface);
	void onActivityReady(Activity activity);

	boolean isActive();
	boolean isReady();
	boolean isSessionActive();
	boolean hasFeature(String featureName);
	void stop();
	int getLinkType();
	String getName();
}
