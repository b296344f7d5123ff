/*
 * Checks every permission against the app's own pid and uid, then either answers the callback
 * directly or, from an activity, files the callback under a fresh request code and asks the
 * system. onRequestPermissionsResult takes the callback out by that code, so each answer reaches
 * only its own request, at most once.
 */
package hr.zalritro.arthur.common.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Process;

import java.util.HashMap;

/**
 * Asks for runtime permissions. When all are granted already, the callback runs at once. From an
 * activity the system is asked, and the answer reaches the callback once the activity passes its
 * onRequestPermissionsResult on to this class. Without an activity nobody can be asked, so the
 * callback gets the denied results at once.
 */
public class PermissionHelper {
    private static final HashMap<Integer, PermissionResultCallback> pending = new HashMap<>();
    /**
     * Starts at 1 and grows by one per system request; it is read and bumped only under the
     * pending lock.
     */
    private static int nextRequestCode = 1;

    public static void request(Context context, String[] permissions, PermissionResultCallback callback) {
        int[] results = new int[permissions.length];
        boolean allGranted = true;

        for (int i = 0; i < permissions.length; i++) {
            results[i] = context.checkPermission(permissions[i], Process.myPid(), Process.myUid());
            if (results[i] != PackageManager.PERMISSION_GRANTED) allGranted = false;
        }

        // Example: from the application context without RECORD_AUDIO, the callback gets
        // PERMISSION_DENIED at once. From an activity, all permissions are asked for again,
        // granted ones included.
        if (allGranted || !(context instanceof Activity)) {
            callback.onResult(permissions, results);
            return;
        }

        int requestCode;
        synchronized (pending) {
            requestCode = nextRequestCode++;
            pending.put(requestCode, callback);
        }
        ((Activity) context).requestPermissions(permissions, requestCode);
    }

    /**
     * To be called from the activity's onRequestPermissionsResult; a request code that this class
     * did not give out is ignored.
     */
    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        PermissionResultCallback callback;
        synchronized (pending) {
            // Removed, not just read, so a repeated answer with the same code finds nothing.
            callback = pending.remove(requestCode);
        }
        if (callback != null) callback.onResult(permissions, grantResults);
    }
}
